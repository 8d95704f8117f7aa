package com.welnodor.itc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** AvailActivity adds its AdView to the ad container once, when the ad loads. */
public class AvailBannerTest extends RailTest {

    @Test
    public void bannerJoinsAdContainerOnceWhenLoaded() {
        // AvailActivity opened as the train search opens it: the number and its route reply.
        String route = new TrainApiClient(RuntimeEnvironment.getApplication()).makeServiceCall(
                RuntimeEnvironment.getApplication().getString(R.string.route), 2,
                Collections.singletonList(new Pair<>("train_num", "12101")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvailActivity.class)
                .putExtra("train_num", "12101").putExtra("train_json", route).putExtra("trainBw", false);
        AvailActivity avail = Robolectric.buildActivity(AvailActivity.class, intent).setup().get();

        LinearLayout ads = (LinearLayout) avail.findViewById(R.id.adcontainer);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);

        // A later ad (a refresh) reports loaded again: the banner is not added twice.
        ((AdView) ads.getChildAt(0)).loadAd(new AdRequest.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ads.getChildCount());
    }
}
