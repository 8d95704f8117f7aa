package com.welnodor.itc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.onesignal.s;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** An opened push notification reaches the handler AppController registered at start. */
public class PushNotificationTest extends RailTest {

    private final ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());

    private Intent open(String data) throws Exception {
        assertTrue(s.notificationOpened("Hello", data == null ? null : new JSONObject(data), false));
        return app.getNextStartedActivity();
    }

    @Test
    public void newsNotificationOpensNewestNews() throws Exception {
        Intent intent = open("{\"bcType\":\"6\"}");
        assertEquals(News.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("method"));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        final News news = Robolectric.buildActivity(News.class, intent).setup().get();
        final ListView list = (ListView) news.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void eachBcTypeOpensItsTargetAndOthersNothing() throws Exception {
        Intent browser = open("{\"bcType\":\"9\",\"appUrl\":\"http://apps.example/itc\"}");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://apps.example/itc", browser.getDataString());

        assertEquals(OtherApps.class.getName(), open("{\"bcType\":\"7\"}").getComponent().getClassName());

        assertNull(open("{\"bcType\":\"8\"}"));
        assertEquals(AsyncInService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        assertNull(open("{\"appUrl\":\"http://apps.example/itc\"}"));
        assertNull(open("{\"bcType\":\"5\"}"));
        assertNull(open(null));
        assertNull(app.getNextStartedService());
    }
}
