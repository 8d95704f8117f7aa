package com.welnodor.itc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher opens under AppController and its home screen opens each screen. */
public class AppStartTest extends RailTest {

    @Test
    public void launcherOpensUnderAppControllerAndOpensEachScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        int[] buttons = {R.id.btnAvail, R.id.btnFare, R.id.btnCancelled, R.id.btnDiverted,
                R.id.btnSpecial, R.id.btnCurrent};
        Class<?>[] screens = {TrainTabsActivity.class, TrainTabsActivity.class, CancelledTrains.class,
                DivertedTrains.class, SpecialTrains.class, CurrentBooking.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i < 2) {
                assertEquals(String.valueOf(i + 1), started.getStringExtra("option"));
            }
        }
    }
}
