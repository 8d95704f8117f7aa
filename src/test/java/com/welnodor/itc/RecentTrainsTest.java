package com.welnodor.itc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Recent trains in the search tab, saved by opening a search result with its schedule. */
public class RecentTrainsTest extends RailTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fastNetwork() {
        // On 3G/4G the search asks for schedules, and a result opened with one is saved as recent.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
    }

    /** Opens the tab screen as the home screen does and waits for its recent trains. */
    private View searchTab(String option) throws Exception {
        Intent intent = new Intent(app, TrainTabsActivity.class).putExtra("option", option);
        TrainTabsActivity tabs = Robolectric.buildActivity(TrainTabsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof TrainSearchFragment) {
                root = f.getView();
            }
        }
        final ListView recent = (ListView) root.findViewById(R.id.list1);
        waitFor(() -> recent.getAdapter() != null);
        return root;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Searches the text and taps the first result: AvailActivity or FareEnquiry opens. */
    private static Intent searchAndOpen(View root, String text, int taps) throws Exception {
        ((EditText) root.findViewById(R.id.editText1)).setText(text);
        final ListView results = (ListView) root.findViewById(R.id.list);
        root.findViewById(R.id.button1).performClick();
        waitFor(() -> results.getAdapter() != null);
        Intent opened = null;
        for (int i = 0; i < taps; i++) {
            results.performItemClick(row(results, 0), 0, 0);
            opened = shadowOf((Activity) root.getContext()).getNextStartedActivity();
        }
        return opened;
    }

    @Test
    public void openedTrainsAreListedOpenedByTapAndDeletedByLongPress() throws Exception {
        View root = searchTab("1");
        assertEquals(AvailActivity.class.getName(),
                searchAndOpen(root, "12101", 1).getComponent().getClassName());
        searchAndOpen(root, "Hansapur Firozkot", 1);

        root = searchTab("2");
        ListView recent = (ListView) root.findViewById(R.id.list1);
        assertEquals(2, recent.getAdapter().getCount());
        View newest = row(recent, 0);
        assertEquals("17605", ((TextView) newest.findViewById(R.id.train_num)).getText().toString());
        assertEquals("HSR", ((TextView) newest.findViewById(R.id.from_stn)).getText().toString());

        recent.performItemClick(newest, 0, 0);
        Intent fare = shadowOf((Activity) root.getContext()).getNextStartedActivity();
        assertEquals(FareEnquiry.class.getName(), fare.getComponent().getClassName());
        assertEquals("17605", fare.getStringExtra("train_num"));
        assertEquals("17605", new JSONObject(fare.getStringExtra("train_json")).getString("train_num"));

        recent.getOnItemLongClickListener().onItemLongClick(recent, row(recent, 1), 1, 1);
        assertEquals("Train info 12101 has been deleted ", ShadowToast.getTextOfLatestToast());
        assertEquals(1, recent.getAdapter().getCount());
        assertEquals(1, new TrainDbHelper(app).getRecentTrains().size());
    }

    @Test
    public void noRecentTrainsUntilOneIsSavedAndSavedOnlyOnce() throws Exception {
        View root = searchTab("1");
        assertEquals("No Recent Trains", ((TextView) root.findViewById(R.id.msg)).getText().toString());
        assertEquals(0, ((ListView) root.findViewById(R.id.list1)).getAdapter().getCount());

        searchAndOpen(root, "12101", 2);
        TrainDbHelper db = new TrainDbHelper(app);
        assertEquals(1, db.getTrainCount("12101"));
        assertEquals(1, db.getRecentTrains().size());

        root = searchTab("1");
        assertEquals("Recent Trains", ((TextView) root.findViewById(R.id.msg)).getText().toString());
        assertEquals(1, ((ListView) root.findViewById(R.id.list1)).getAdapter().getCount());
    }
}
