/*
 * Entry screen that sends each button to its activity and shows any new-features text from either
 * launch path. onCreate wires the six buttons and reads the starting intent. onNewIntent stores
 * the new intent and reads it. Both paths go through showNewFeatures, so the panel always matches
 * the intent that arrived last.
 */
package com.welnodor.itc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Home screen: one button per screen. Opened from the new-version notification it also shows the
 * new features sent with it ("new_features").
 */
public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Seat Availability and Fare Enquiry share the tab screen; its "option" picks the target.
        findViewById(R.id.btnAvail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tab buttons open the same activity and differ only in this option string.
                openTabs("1");
            }
        });
        findViewById(R.id.btnFare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTabs("2");
            }
        });
        findViewById(R.id.btnCancelled).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CancelledTrains.class));
            }
        });
        findViewById(R.id.btnDiverted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, DivertedTrains.class));
            }
        });
        findViewById(R.id.btnSpecial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SpecialTrains.class));
            }
        });
        findViewById(R.id.btnCurrent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CurrentBooking.class));
            }
        });

        showNewFeatures(getIntent());
    }

    /**
     * The notification opens this screen with SINGLE_TOP|CLEAR_TOP, so a running instance gets
     * its extras here instead of in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that created
        // the activity.
        setIntent(intent);
        showNewFeatures(intent);
    }

    private void openTabs(String option) {
        Intent intent = new Intent(MainActivity.this, TrainTabsActivity.class);
        intent.putExtra("option", option);
        startActivity(intent);
    }

    private void showNewFeatures(Intent intent) {
        TextView featuresView = (TextView) findViewById(R.id.new_features);
        String features = intent.getStringExtra("new_features");
        // A missing extra hides the panel, so features from an earlier intent do not stay visible
        // after a plain relaunch.
        if (features != null) {
            featuresView.setText(features);
            featuresView.setVisibility(View.VISIBLE);
        } else {
            featuresView.setVisibility(View.GONE);
        }
    }
}
