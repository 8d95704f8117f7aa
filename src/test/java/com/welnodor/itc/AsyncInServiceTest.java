package com.welnodor.itc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.onesignal.s;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.List;

/** The background sync that push type 8 starts, and its new-version notification. */
public class AsyncInServiceTest extends RailTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences cellData = app.getSharedPreferences("CellData", Context.MODE_PRIVATE);

    /** Starts the service as the app does: push type 8, then Android's onStartCommand. */
    private void syncFromPush() throws Exception {
        s.notificationOpened("Sync", new JSONObject("{\"bcType\":\"8\"}"), false);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AsyncInService.class, started).create().startCommand(0, 1);
        waitFor(() -> cellData.contains("LastSync"));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void syncPostsCellsAndItsNotificationOpensHomeWithNewFeatures() throws Exception {
        cellData.edit().putString("ArrayValues", "[{\"cid\":4021,\"lac\":17}]").apply();
        long before = System.currentTimeMillis();
        // The cells go over TLS only: plain http points at a closed port meanwhile.
        String railPort = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            syncFromPush();
        } finally {
            System.setProperty("http.proxyPort", railPort);
        }

        assertTrue(cellData.getLong("LastSync", 0) >= before);
        assertFalse(cellData.contains("ArrayValues"));
        assertEquals(25, cellData.getInt("LatestVersionCode", 0));
        String features = cellData.getString("LatestVersionFeatures", null);
        assertTrue(features.startsWith("Version 25:"));

        assertEquals(1, notifications().size());
        Notification alert = notifications().get(0);
        assertEquals("New Version Alert", shadowOf(alert).getContentTitle());
        assertEquals(features, shadowOf(alert).getContentText());

        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        TextView shown = (TextView) running.get().findViewById(R.id.new_features);
        assertEquals(View.GONE, shown.getVisibility());

        alert.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(features, ((TextView) home.findViewById(R.id.new_features)).getText().toString());

        // The tap's SINGLE_TOP|CLEAR_TOP reaches a home screen already open as a new intent.
        running.newIntent(tap);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(features, shown.getText().toString());
    }

    @Test
    public void currentVersionGivesNoNotificationAndUnloggedCellsStay() throws Exception {
        cellData.edit().putInt("LatestVersionCode", 25).putString("ArrayValues", "").apply();
        syncFromPush();

        assertTrue(notifications().isEmpty());
        assertEquals(25, cellData.getInt("LatestVersionCode", 0));
        assertFalse(cellData.contains("LatestVersionFeatures"));
        assertTrue(cellData.contains("ArrayValues"));
    }
}
