package com.welnodor.itc;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.onesignal.s;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import railserver.RailServer;

/**
 * Cancelled, diverted and special trains, current booking, news and other apps, each opened as
 * the app opens it, against the stand-in server's data.
 */
public class TrainListsTest extends RailTest {
    private static final String STATUS_APP = "com.sasyabook.runningtrainstatus";

    @Test
    public void cancelledTrainsFullThenPartialAndRowDialogOpensAvailability() throws Exception {
        CancelledTrains screen = openFromHome(R.id.btnCancelled, CancelledTrains.class);
        ListView list = screen.findViewById(R.id.list);
        waitForText(screen, R.id.message, "Fully Cancelled Trains");
        assertEquals(2, list.getCount());
        View first = row(list, 0);
        assertEquals("12101", text(first, R.id.train_num));
        assertEquals("AMC-GPT", text(first, R.id.route));
        assertEquals("Gauripatnam Terminus", text(first, R.id.tscode));
        assertEquals("Dated : 18-12-2026", text(first, R.id.runs));
        assertEquals("Fully Cancelled", text(first, R.id.valid));

        screen.findViewById(R.id.radioPartial).performClick();
        waitForText(screen, R.id.message, "Partially Cancelled Trains");
        assertEquals(2, list.getCount());
        assertEquals("17605", text(row(list, 1), R.id.train_num));
        assertEquals("Cancelled from Meruvalli Junction", text(row(list, 1), R.id.valid));
        assertEquals(View.GONE, screen.findViewById(R.id.msg).getVisibility());

        View dialog = openRowDialog(list);
        assertEquals("12102", text(dialog, R.id.train_num));
        Intent avail = clickAvailability(screen, dialog);
        assertEquals("12102", avail.getStringExtra("train_num"));
        AvailActivity availability = Robolectric.buildActivity(AvailActivity.class, avail).setup().get();
        Spinner from = availability.findViewById(R.id.from_list);
        Spinner to = availability.findViewById(R.id.to_list);
        assertEquals(5, from.getCount());
        assertEquals("Gauripatnam Terminus (GPT)", from.getSelectedItem().toString());
        assertEquals("Amrapur Central (AMC)", to.getSelectedItem().toString());
    }

    @Test
    public void statusButtonsGoToStoreWhenAppAbsentOrOldAndOpenItAbove61() throws Exception {
        CancelledTrains screen = openFromHome(R.id.btnCancelled, CancelledTrains.class);
        waitForText(screen, R.id.message, "Fully Cancelled Trains");
        View dialog = openRowDialog((ListView) screen.findViewById(R.id.list));
        int[] buttons = {R.id.button2, R.id.button3};

        for (int button : buttons) {
            assertStore(screen, dialog, button, "Please Install...");
        }
        installStatusApp("6.1");
        for (int button : buttons) {
            assertStore(screen, dialog, button, "Please update Indian Train Status");
        }
        installStatusApp("6.2");
        byte[] modes = {4, 1};
        for (int i = 0; i < buttons.length; i++) {
            dialog.findViewById(buttons[i]).performClick();
            Intent status = shadowOf(screen).getNextStartedActivity();
            assertEquals(STATUS_APP + ".RTSWebVW", status.getComponent().getClassName());
            assertEquals(modes[i], status.getByteExtra("RTS", (byte) 0));
            assertEquals(modes[i], status.getByteExtra("com.sasyabook.rts.RTS", (byte) 0));
            assertEquals("12101", status.getStringExtra("code"));
            assertEquals("12101", status.getStringExtra("com.sasyabook.rts.code"));
            assertTrue(status.getBooleanExtra("com.sasyabook.rts.Companion", false));
        }
    }

    /** No request of the app gets an empty list from the shared data, so this server has none. */
    @Test
    public void emptyCancelledListShowsNoTrains() throws Exception {
        JSONObject data = new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs/server/rail-data.json")), UTF_8));
        data.put("cancellations", new JSONArray());
        Path file = Files.createTempFile("rail-data", ".json");
        Files.write(file, data.toString().getBytes(UTF_8));
        System.setProperty("rail.data", file.toString());
        RailServer noCancellations = RailServer.start(0);
        System.clearProperty("rail.data");
        noCancellations.useAsProxy();
        try {
            CancelledTrains screen = openFromHome(R.id.btnCancelled, CancelledTrains.class);
            waitForText(screen, R.id.message, "Fully Cancelled Trains");
            assertEquals(0, ((ListView) screen.findViewById(R.id.list)).getCount());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.msg).getVisibility());
            assertEquals("No trains", text(screen.getWindow().getDecorView(), R.id.msg));
        } finally {
            noCancellations.stop();
            Files.delete(file);
            startServer();
        }
    }

    @Test
    public void divertedTrainsListedAndRowDialogGetsRoute() throws Exception {
        DivertedTrains screen = openFromHome(R.id.btnDiverted, DivertedTrains.class);
        ListView list = screen.findViewById(R.id.list);
        waitForText(screen, R.id.message, "Diverted Trains");
        assertEquals(2, list.getCount());
        View second = row(list, 1);
        assertEquals("04411", text(second, R.id.train_num));
        assertEquals("GPN-AMR", text(second, R.id.route));
        assertEquals("Dated : 20-12-2026", text(second, R.id.runs));
        assertEquals("Diverted from Charunagar", text(second, R.id.valid));

        // This screen's dialog asks the route with GET.
        View dialog = openRowDialog(list);
        JSONObject route = new JSONObject(clickAvailability(screen, dialog).getStringExtra("train_json"));
        assertEquals("12245", route.getString("train_num"));
        assertEquals(4, route.getJSONArray("route").length());
        checkLaterRowDialog(screen, list);
    }

    @Test
    public void specialTrainsFilteredBySourceStationAndCleared() throws Exception {
        SpecialTrains screen = openFromHome(R.id.btnSpecial, SpecialTrains.class);
        ListView list = screen.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 2);
        EditText search = screen.findViewById(R.id.inputSearch);
        View window = screen.getWindow().getDecorView();

        search.setText("kesar");
        waitFor(() -> list.getCount() == 1);
        View only = row(list, 0);
        assertEquals("04412", text(only, R.id.train_num));
        assertEquals("KSC-HSR", text(only, R.id.route));
        assertEquals("Kesarganj Cantonment", text(only, R.id.fscode));
        assertEquals("Hansapur", text(only, R.id.tscode));
        assertEquals("08:30", text(only, R.id.fstime));
        assertEquals("16:00", text(only, R.id.tstime));
        assertEquals("07:30", text(only, R.id.duration));
        assertEquals("Runs : Wed", text(only, R.id.runs));
        assertEquals("Valid from 02-12-2026 to 31-03-2027", text(only, R.id.valid));
        assertEquals("Showing results for \"kesar\"", text(window, R.id.textView2));

        screen.findViewById(R.id.button1).performClick();
        waitFor(() -> list.getCount() == 2);
        assertEquals("", search.getText().toString());
        assertEquals("(No Filter applied)", text(window, R.id.textView2));
        checkLaterRowDialog(screen, list);
    }

    @Test
    public void currentBookingListsPickedStationAndRecentButtonLoadsItAgain() throws Exception {
        CurrentBooking screen = openFromHome(R.id.btnCurrent, CurrentBooking.class);
        assertEquals(View.GONE, screen.findViewById(R.id.rec1).getVisibility());
        pickStation(screen, "Hans", "Hansapur - HSR");
        assertHansapurTrains(screen);
        assertEquals("Hansapur - HSR",
                screen.getSharedPreferences("liveStn", 0).getString("stnkey", null));

        CurrentBooking again = openFromHome(R.id.btnCurrent, CurrentBooking.class);
        Button recent = again.findViewById(R.id.rec1);
        assertEquals("Hansapur - HSR", recent.getText().toString());
        recent.performClick();
        assertHansapurTrains(again);
        checkLaterRowDialog(again, again.findViewById(R.id.list));
    }

    @Test
    public void currentBookingStationWithoutDeparturesAndUnknownStation() throws Exception {
        CurrentBooking screen = openFromHome(R.id.btnCurrent, CurrentBooking.class);
        pickStation(screen, "Firoz", "Firozkot - FZK");
        awaitBooking(screen, "Current Booking");
        assertEquals(0, ((ListView) screen.findViewById(R.id.list)).getCount());

        // A remembered station that the server does not know.
        screen.getSharedPreferences("liveStn", 0).edit().putString("stnkey", "Old Halt - OLD").commit();
        CurrentBooking again = openFromHome(R.id.btnCurrent, CurrentBooking.class);
        again.findViewById(R.id.rec1).performClick();
        awaitBooking(again, "Invalid station code OLD");
        assertEquals(0, ((ListView) again.findViewById(R.id.list)).getCount());
    }

    @Test
    public void newsAndOtherAppsOpenedByPushListTheirItems() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        s.notificationOpened("news", new JSONObject().put("bcType", "6"), false);
        News news = Robolectric.buildActivity(News.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ListView items = news.findViewById(R.id.list);
        waitFor(() -> items.getCount() > 0);
        // The push sends method "2": only the newest item.
        assertEquals(1, items.getCount());
        View item = row(items, 0);
        assertEquals("Extra coach on the Intercity", text(item, R.id.title));
        assertEquals("14-12-2026", text(item, R.id.date));
        assertEquals(View.GONE, news.findViewById(R.id.message).getVisibility());

        s.notificationOpened("apps", new JSONObject().put("bcType", "7"), false);
        OtherApps apps = Robolectric.buildActivity(OtherApps.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ListView list = apps.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("Indian Train Status", ((TextView) list.getChildAt(0)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent store = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + STATUS_APP, store.getDataString());
    }

    /** Opens a screen as the launcher does: a click on its home button. */
    private static <T extends Activity> T openFromHome(int button, Class<T> screen) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(button).performClick();
        return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row as the list's adapter draws it (the screen is too short to lay out every row). */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void waitForText(Activity screen, int id, String expected) throws Exception {
        waitFor(() -> expected.equals(text(screen.getWindow().getDecorView(), id)));
    }

    /** Taps the first row; the dialog's buttons stay hidden until its route has come. */
    private static View openRowDialog(ListView list) throws Exception {
        waitFor(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        View dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(View.GONE, dialog.findViewById(R.id.button4).getVisibility());
        waitFor(() -> dialog.findViewById(R.id.button4).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.button2).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.button3).getVisibility());
        return dialog;
    }

    /**
     * Taps the first row and closes its dialog while its route is held back, then taps the second:
     * the late route leaves the new dialog's buttons hidden until its own route has come, which
     * availability then gets. A status app whose version name is not a plain decimal, or has none,
     * gets the update prompt from both status buttons.
     */
    private static void checkLaterRowDialog(Activity screen, ListView list) throws Exception {
        waitFor(() -> list.getChildCount() > 0);
        String second = text(row(list, 1), R.id.train_num);
        CountDownLatch firstRoute = holdTasks(new CountDownLatch(1));
        list.performItemClick(list.getChildAt(0), 0, 0);
        CountDownLatch firstDone = new CountDownLatch(1);
        CountDownLatch secondRoute = holdTasks(firstDone);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        list.performItemClick(row(list, 1), 1, 1);
        View dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        firstRoute.countDown();
        firstDone.await();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dialog.findViewById(R.id.button4).getVisibility());
        secondRoute.countDown();
        waitFor(() -> dialog.findViewById(R.id.button4).getVisibility() == View.VISIBLE);
        String route = clickAvailability(screen, dialog).getStringExtra("train_json");
        assertEquals(second, new JSONObject(route).getString("train_num"));

        for (String version : new String[]{"6.2.1", null}) {
            installStatusApp(version);
            assertStore(screen, dialog, R.id.button2, "Please update Indian Train Status");
            assertStore(screen, dialog, R.id.button3, "Please update Indian Train Status");
        }
    }

    private static Intent clickAvailability(Activity screen, View dialog) {
        dialog.findViewById(R.id.button4).performClick();
        Intent avail = shadowOf(screen).getNextStartedActivity();
        assertEquals(AvailActivity.class.getName(), avail.getComponent().getClassName());
        return avail;
    }

    private static void assertStore(Activity screen, View dialog, int button, String toast) {
        dialog.findViewById(button).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + STATUS_APP, store.getDataString());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Installs the status app, with a launcher activity, at that version. */
    private static void installStatusApp(String version) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = STATUS_APP;
        info.versionName = version;
        pm.installPackage(info);
        ComponentName main = new ComponentName(STATUS_APP, STATUS_APP + ".RTSWebVW");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    /** Types the start of a name, then picks the one station that the field offers. */
    private static void pickStation(CurrentBooking screen, String typed, String station) throws Exception {
        AutoCompleteTextView field = screen.findViewById(R.id.actv);
        shadowOf(screen).setCurrentFocus(field);
        field.setText(typed);
        waitFor(() -> field.getAdapter().getCount() == 1);
        assertEquals(station, field.getAdapter().getItem(0));
        field.showDropDown();
        waitFor(field::isPopupShowing);
        field.setListSelection(0);
        field.performCompletion();
    }

    private static void awaitBooking(CurrentBooking screen, String message) throws Exception {
        waitFor(() -> screen.findViewById(R.id.message).getVisibility() == View.VISIBLE);
        assertEquals(message, text(screen.getWindow().getDecorView(), R.id.message));
    }

    /** Trains leaving Hansapur: the Intercity passing through and the Mail starting there. */
    private static void assertHansapurTrains(CurrentBooking screen) throws Exception {
        awaitBooking(screen, "Current Booking");
        ListView list = screen.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        String[][] expected = {{"16317", "Going To Meruvalli Junction", "09:15", "2S: .+, CC: .+"},
                {"17605", "Going To Firozkot", "22:15", "SL: .+, 3A: .+"}};
        for (int i = 0; i < expected.length; i++) {
            View train = row(list, i);
            assertEquals(expected[i][0], text(train, R.id.train_num));
            assertEquals(expected[i][1], text(train, R.id.going_to));
            assertEquals(expected[i][2], text(train, R.id.duration));
            assertTrue(text(train, R.id.avail).matches(expected[i][3]));
        }
    }
}
