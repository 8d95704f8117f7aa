package com.welnodor.itc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Search a train, trains between two stations, seat availability and fare enquiry, through the
 * real screens and the stand-in server; then the error paths they check.
 * Expected values are worked out by hand from stubs/server/rail-data.json.
 */
public class TrainEnquiryTest extends RailTest {

    private static final String BUSY = "Railways Server is little busy. Please try after sometime";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The tab screen as the home screen opens it (btnAvail: option "1", btnFare: "2"). */
    private ActivityController<TrainTabsActivity> buildTabs(int homeButton) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(homeButton).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(TrainTabsActivity.class, intent).setup();
    }

    private TrainTabsActivity openTabs(int homeButton) {
        return buildTabs(homeButton).get();
    }

    private static View tab(TrainTabsActivity tabs, Class<? extends Fragment> type) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** The route reply, asked the way RouteLoadTask asks it. */
    private String route(String trainNum) {
        return new TrainApiClient(app).makeServiceCall(app.getString(R.string.route), 2,
                Collections.singletonList(new Pair<String, String>("train_num", trainNum)));
    }

    /** A train screen started as TrainSearchFragment.openTrainScreen starts it. */
    private <T extends Activity> T openTrain(Class<T> screen, String trainNum) {
        Intent intent = new Intent(app, screen).putExtra("train_num", trainNum)
                .putExtra("train_json", route(trainNum)).putExtra("trainBw", false);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String selected(Activity screen, int spinnerId) {
        return String.valueOf(((Spinner) screen.findViewById(spinnerId)).getSelectedItem());
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    private static Intent nextStarted(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    private void setNetwork(int type) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(type);
    }

    /** Types the text and searches; returns the search tab once its message is shown. */
    private View search(TrainTabsActivity tabs, String text, boolean imeAction) throws Exception {
        View root = tab(tabs, TrainSearchFragment.class);
        EditText box = (EditText) root.findViewById(R.id.editText1);
        box.setText(text);
        if (imeAction) {
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        } else {
            root.findViewById(R.id.button1).performClick();
        }
        waitFor(() -> root.findViewById(R.id.progressBar1).getVisibility() == View.GONE
                && root.findViewById(R.id.header1).getVisibility() == View.VISIBLE);
        return root;
    }

    /** Enters the two station texts in the between-stations tab and taps Get Trains. */
    private View fetchBetween(TrainTabsActivity tabs, String from, String to) {
        View root = tab(tabs, TrainsBetweenFragment.class);
        ((TextView) root.findViewById(R.id.fscode)).setText(from);
        ((TextView) root.findViewById(R.id.tscode)).setText(to);
        root.findViewById(R.id.btnGet).performClick();
        return root;
    }

    private static void fetchAvailability(AvailActivity screen) throws Exception {
        screen.findViewById(R.id.btnSts).performClick();
        waitFor(() -> screen.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
    }

    private static String fetchFare(FareEnquiry screen) throws Exception {
        screen.findViewById(R.id.btnFare).performClick();
        waitFor(() -> !text(screen, R.id.fare).startsWith("Fetching"));
        return text(screen, R.id.fare);
    }

    private static void select(Activity screen, int spinnerId, int position) {
        ((Spinner) screen.findViewById(spinnerId)).setSelection(position);
    }

    @Test
    public void searchWithScheduleSavesTheTrainAndOpensAvailability() throws Exception {
        setNetwork(TelephonyManager.NETWORK_TYPE_LTE);
        TrainTabsActivity tabs = openTabs(R.id.btnAvail);
        View root = search(tabs, "amrapur", false);

        assertEquals("Select a Train", text(root, R.id.message));
        ListView list = (ListView) root.findViewById(R.id.list);
        String[] numbers = {"12101", "12102", "12245", "22911", "04411"};
        assertEquals(numbers.length, list.getAdapter().getCount());
        for (int i = 0; i < numbers.length; i++) {
            assertEquals(numbers[i], text(row(list, i), R.id.train_num));
        }
        assertEquals("KSG", text(row(list, 2), R.id.from_stn));

        tap(list, 2);
        tap(list, 2);
        Intent opened = nextStarted(tabs);
        assertEquals(AvailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("12245", opened.getStringExtra("train_num"));
        assertFalse(opened.getBooleanExtra("trainBw", true));
        JSONObject schedule = new JSONObject(opened.getStringExtra("train_json"));
        assertEquals("Kesarganj Amrapur AC Express", schedule.getString("train_name"));
        assertEquals(4, schedule.getJSONArray("route").length());

        // Saved once although tapped twice, with the schedule that came with the search.
        TrainDbHelper db = new TrainDbHelper(app);
        assertEquals(1, db.getRecentTrains().size());
        assertEquals("12245", db.getRecentTrains().get(0).getTrainNum());
        assertEquals(opened.getStringExtra("train_json"), db.getRecentTrains().get(0).getJson());
    }

    @Test
    public void searchWithoutScheduleLoadsTheRouteThenOpensFare() throws Exception {
        setNetwork(TelephonyManager.NETWORK_TYPE_EDGE);
        TrainTabsActivity tabs = openTabs(R.id.btnFare);
        ListView list = (ListView) search(tabs, "17605", true).findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Hansapur Firozkot Mail", text(row(list, 0), R.id.train_name));

        tap(list, 0);
        Intent opened = nextStarted(tabs);
        assertEquals(FareEnquiry.class.getName(), opened.getComponent().getClassName());
        assertEquals("17605", opened.getStringExtra("train_num"));
        assertEquals(route("17605"), opened.getStringExtra("train_json"));
        assertEquals(0, new TrainDbHelper(app).getRecentTrains().size());
    }

    @Test
    public void trainsBetweenAreRememberedSwappedListedAndOpened() throws Exception {
        TrainTabsActivity tabs = openTabs(R.id.btnAvail);
        ViewGroup strip = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) tabs.findViewById(R.id.pager)).getCurrentItem());

        View root = tab(tabs, TrainsBetweenFragment.class);
        assertEquals("", text(root, R.id.fscode));
        ((TextView) root.findViewById(R.id.fscode)).setText("Amrapur Central - AMC");
        ((TextView) root.findViewById(R.id.tscode)).setText("Belvani Junction - BVJ");
        root.findViewById(R.id.rotate).performClick();
        assertEquals("Belvani Junction - BVJ", text(root, R.id.fscode));
        assertEquals("Amrapur Central - AMC", text(root, R.id.tscode));
        root.findViewById(R.id.btnGet).performClick();

        Intent result = nextStarted(tabs);
        assertEquals("1", result.getStringExtra("option"));
        TrainBwResultNew trains = Robolectric.buildActivity(TrainBwResultNew.class, result).setup().get();
        assertEquals("2 Trains from BVJ to AMC", text(trains, R.id.header));
        ListView list = (ListView) trains.findViewById(R.id.list);
        View second = row(list, 1);
        String[] shown = {text(second, R.id.train_num), text(second, R.id.route),
                text(second, R.id.fstime), text(second, R.id.tstime), text(second, R.id.duration),
                text(second, R.id.runs)};
        assertEquals("[12245, KSG-AMC, 01:50, 05:45, 03:55, Mon Wed Fri]", Arrays.toString(shown));

        tap(list, 1);
        Intent opened = shadowOf(trains).getNextStartedActivity();
        assertTrue(opened.getBooleanExtra("trainBw", false));
        AvailActivity avail = Robolectric.buildActivity(AvailActivity.class, opened).setup().get();
        assertEquals("12245 Kesarganj Amrapur AC Express", avail.getSupportActionBar().getTitle());
        assertEquals("Runs on : Mon Wed Fri", avail.getSupportActionBar().getSubtitle());
        assertEquals("Belvani  (BVJ)", selected(avail, R.id.from_list));
        assertEquals("Amrapur Central (AMC)", selected(avail, R.id.to_list));

        // The pair comes back on the next visit; the buttons clear it.
        View again = tab(openTabs(R.id.btnAvail), TrainsBetweenFragment.class);
        assertEquals("Belvani Junction - BVJ", text(again, R.id.fscode));
        assertEquals("Amrapur Central - AMC", text(again, R.id.tscode));
        again.findViewById(R.id.button1).performClick();
        again.findViewById(R.id.button2).performClick();
        assertEquals("", text(again, R.id.fscode) + text(again, R.id.tscode));
    }

    @Test
    public void availabilityListsEachDateWithBookingButtons() throws Exception {
        AvailActivity avail = openTrain(AvailActivity.class, "16317");
        assertEquals("Runs on : Tue Thu Sat Sun", avail.getSupportActionBar().getSubtitle());
        assertEquals("Elampur (ELM)", selected(avail, R.id.from_list));
        assertEquals("Meruvalli  (MVJ)", selected(avail, R.id.to_list));
        assertEquals("CLASS-2S", selected(avail, R.id.class_list));
        assertEquals(2, ((Spinner) avail.findViewById(R.id.class_list)).getCount());
        select(avail, R.id.quota_list, 1);

        // Yesterday, picked in the date dialog: that day reads as departed.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        avail.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT);
        String yesterday = format.format(day.getTime());
        assertEquals(yesterday, text(avail, R.id.date));

        fetchAvailability(avail);
        assertEquals("AVAILABILITY", text(avail, R.id.message));
        assertEquals("2S CC", text(avail, R.id.class1) + " " + text(avail, R.id.class2));
        ListView list = (ListView) avail.findViewById(R.id.list);
        assertEquals(6, list.getAdapter().getCount());
        View runDay = null;
        for (int i = 0; i < 6; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            View row = row(list, i);
            assertEquals(format.format(day.getTime()), text(row, R.id.avail_date));
            int weekday = day.get(Calendar.DAY_OF_WEEK);
            String status = text(row, R.id.class1_status);
            boolean runs = weekday != Calendar.MONDAY && weekday != Calendar.WEDNESDAY
                    && weekday != Calendar.FRIDAY;
            if (i > 0 && runs) {
                // 108 seats of 2S never fill up in the data.
                assertTrue(status, status.startsWith("AVAILABLE "));
                assertEquals("BOOK TRAIN", text(row, R.id.book_button1));
                runDay = row;
                continue;
            }
            String expected = i == 0 ? "TRAIN DEPARTED" : "NOT AVAILABLE";
            assertEquals(expected, status);
            assertEquals(expected, text(row, R.id.class2_status));
            assertEquals("BOOK FLIGHT", text(row, R.id.book_button1));
            assertEquals("BOOK FLIGHT", text(row, R.id.book_button2));
        }

        View first = row(list, 0);
        first.findViewById(R.id.book_button2).performClick();
        Intent flight = shadowOf(avail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, flight.getAction());
        assertEquals("https://flight-search.example/search?from=ELM&to=MVJ&quota=CK&date="
                + yesterday + "&class=CC", flight.getDataString());
        runDay.findViewById(R.id.book_button1).performClick();
        String train = shadowOf(avail).getNextStartedActivity().getDataString();
        assertTrue(train, train.startsWith("https://train-booking.example/book?from=ELM&to=MVJ&quota=CK&date="));
        assertTrue(train, train.endsWith("&class=2S"));
    }

    @Test
    public void fareIsTheServersForTheChosenJourneyAndClass() throws Exception {
        FareEnquiry fare = openTrain(FareEnquiry.class, "12101");
        assertEquals("12101 Amrapur Gauripatnam Express", fare.getSupportActionBar().getTitle());
        assertEquals("Amrapur Central (AMC)", selected(fare, R.id.from_list));
        assertEquals("Gauripatnam Terminus (GPT)", selected(fare, R.id.to_list));
        select(fare, R.id.from_list, 1);
        select(fare, R.id.to_list, 3);
        select(fare, R.id.class_list, 2);
        assertEquals("Belvani  (BVJ) Devnagar  (DVJ) CLASS-2A", selected(fare, R.id.from_list)
                + " " + selected(fare, R.id.to_list) + " " + selected(fare, R.id.class_list));
        // 705 - 212 = 493 km at 2.10 a km for 2A.
        assertEquals("Fare: Rs 1035 (493 km)", fetchFare(fare));
    }

    @Test
    public void unknownTrainAndImpossibleJourneysShowTheServersError() throws Exception {
        View root = search(openTabs(R.id.btnAvail), "99999", false);
        assertEquals("No trains found for 99999", text(root, R.id.message));
        assertEquals(0, ((ListView) root.findViewById(R.id.list)).getAdapter().getCount());

        // A route reply of 503 (unknown train) as RouteLoadTask would hand it on.
        assertEquals("Invalid train number.", text(openTrain(AvailActivity.class, "99999"), R.id.train_num));
        assertEquals("Invalid train number.", text(openTrain(FareEnquiry.class, "99999"), R.id.train_num));

        // Stations in the wrong order: availnew and fare answer 503 with their reason.
        String reason = "Train 16317 does not run from MVJ to ELM";
        AvailActivity avail = openTrain(AvailActivity.class, "16317");
        select(avail, R.id.from_list, 2);
        select(avail, R.id.to_list, 0);
        fetchAvailability(avail);
        assertEquals(reason, text(avail, R.id.message));
        assertEquals(View.GONE, avail.findViewById(R.id.list).getVisibility());
        FareEnquiry fare = openTrain(FareEnquiry.class, "16317");
        select(fare, R.id.from_list, 2);
        select(fare, R.id.to_list, 0);
        assertEquals(reason, fetchFare(fare));
    }

    @Test
    public void searchStillRunningWhenTheUserLeavesShowsItsResultsOnReturn() throws Exception {
        ActivityController<TrainTabsActivity> tabs = buildTabs(R.id.btnAvail);
        View root = tab(tabs.get(), TrainSearchFragment.class);
        ((EditText) root.findViewById(R.id.editText1)).setText("17605");
        CountDownLatch search = holdTasks(new CountDownLatch(1));
        root.findViewById(R.id.button1).performClick();
        tabs.pause().stop();
        search.countDown();
        tabs.restart().resume();
        waitFor(() -> root.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        assertTrue(root.findViewById(R.id.button1).isClickable());
        assertEquals(1, ((ListView) root.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void fetchStillRunningWhenTheTabScreenClosesIsDroppedWithItsDialog() throws Exception {
        ActivityController<TrainTabsActivity> tabs = buildTabs(R.id.btnAvail);
        CountDownLatch fetch = holdTasks(new CountDownLatch(1));
        fetchBetween(tabs.get(), "Belvani Junction - BVJ", "Amrapur Central - AMC");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        CountDownLatch fetchDone = new CountDownLatch(1);
        holdTasks(fetchDone);
        tabs.pause().stop().destroy();
        assertFalse(loading.isShowing());
        fetch.countDown();
        fetchDone.await();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(tabs.get()).getNextStartedActivity());
    }

    @Test
    public void stationTextWithoutHyphenIsTakenAsTheCode() throws Exception {
        TrainTabsActivity tabs = openTabs(R.id.btnAvail);
        fetchBetween(tabs, "BVJ", " AMC ");
        Intent result = nextStarted(tabs);
        assertEquals("BVJ", result.getStringExtra("given_fscode"));
        assertEquals("AMC", result.getStringExtra("given_tscode"));

        // Nothing after the hyphen: no code at all, so the fetch fails.
        fetchBetween(tabs, "Amrapur Central -", "Belvani Junction - BVJ");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void replyThatIsNotJsonGivesTheBusyMessage() throws Exception {
        AvailActivity avail = openTrain(AvailActivity.class, "12101");
        FareEnquiry fare = openTrain(FareEnquiry.class, "12101");
        TrainTabsActivity tabs = openTabs(R.id.btnAvail);

        HttpServer junk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        junk.createContext("/", exchange -> {
            byte[] page = "<html><body>Service busy</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        junk.start();
        String railPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(junk.getAddress().getPort()));
        try {
            fetchAvailability(avail);
            assertEquals(BUSY, text(avail, R.id.message));
            assertEquals(BUSY, fetchFare(fare));

            fetchBetween(tabs, "Amrapur Central - AMC", "Belvani Junction - BVJ");
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(tabs).getNextStartedActivity());
        } finally {
            System.setProperty("http.proxyPort", railPort);
            junk.stop(0);
        }
    }
}
