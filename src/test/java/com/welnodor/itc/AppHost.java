package com.welnodor.itc;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import railserver.RailServer;

/**
 * The start command: runs the stand-in rail server, then opens the launcher, MainActivity, in its
 * host, Robolectric, through AppController, and prints what the home screen shows.
 */
public class AppHost {

    public static void main(String[] args) throws Exception {
        RailServer server = RailServer.start(0);
        server.useAsProxy();
        System.out.println("Rail API stand-in on 127.0.0.1:" + server.port());
        Result result = new JUnitCore().run(Home.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Home {
        @Test
        public void show() {
            Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
            System.out.println("Screen: " + home.getClass().getSimpleName() + " - " + home.getTitle());
            print(home.getWindow().getDecorView());
        }

        private static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
