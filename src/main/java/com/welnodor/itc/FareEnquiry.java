/*
 * Builds a fare query screen from the train JSON in the starting intent and sends the query on a
 * background task. onCreate parses the JSON once to fill the three spinners and store trainNumber.
 * A tap checks the network and runs FareTask, whose background step reads the spinners' selected
 * SelectionItems, calls the fare service and leaves text in resultMessage. onPostExecute then
 * shows that text on the UI thread. The button stays unclickable from onPreExecute until
 * onPostExecute, so the spinners are read by one task at a time.
 */
package com.welnodor.itc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one train's stations and classes from its route JSON ("train_json") and asks the server
 * for the fare between the chosen stations in the chosen class.
 */
public class FareEnquiry extends AppCompatActivity {
    private Spinner fromSpinner;
    private Spinner toSpinner;
    private Spinner classSpinner;
    private TextView fareView;
    /**
     * Set only when the route reply has code 200, and sent to the server as the "tnum" parameter.
     */
    private String trainNumber;
    /**
     * Written by fetchFare on the background thread and read in onPostExecute after the task
     * finishes.
     */
    private String resultMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fare_enquiry);

        fromSpinner = (Spinner) findViewById(R.id.from_list);
        toSpinner = (Spinner) findViewById(R.id.to_list);
        classSpinner = (Spinner) findViewById(R.id.class_list);
        fareView = (TextView) findViewById(R.id.fare);

        // Must run after the spinners are looked up, because it sets their adapters and
        // selections.
        parseTrainJson();

        Button btnFare = (Button) findViewById(R.id.btnFare);
        btnFare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectionChecker connectionChecker = new ConnectionChecker(getApplicationContext());
                // Without a network no task starts, and the fare text keeps whatever it showed
                // before.
                if (!connectionChecker.isConnected()) {
                    Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
                } else {
                    new FareTask().execute();
                }
            }
        });
    }

    /**
     * Reads the route reply like AvailActivity: 200 fills the header and the station and class
     * spinners (stations preselected when "trainBw" is set, else the first and last); any other
     * code shows "Invalid train number.".
     */
    private void parseTrainJson() {
        Intent intent = getIntent();
        String trainJson = intent.getStringExtra("train_json");
        boolean isBetweenStations = intent.getBooleanExtra("trainBw", false);
        String fromStn = intent.getStringExtra("selectedFromStn");
        String toStn = intent.getStringExtra("selectedToStn");
        String intentRunDays = intent.getStringExtra("runDays");
        TextView numView = (TextView) findViewById(R.id.train_num);

        if (trainJson == null) {
            Log.e("JSON Data", "Didn't receive any data from server!");
            return;
        }
        try {
            JSONObject jObj = new JSONObject(trainJson);
            // Returning here leaves all spinners without adapters and trainNumber null.
            if (jObj.getInt("response_code") != 200) {
                numView.setText("Invalid train number.");
                return;
            }
            trainNumber = jObj.getString("train_num");
            String trainName = jObj.getString("train_name");
            String runDays = jObj.getString("days");
            // A null "classes" value becomes an empty string; that splits into one empty piece,
            // which the loop below skips, so the class list ends up empty.
            String classesCsv = jObj.isNull("classes") ? "" : jObj.getString("classes");
            JSONArray route = jObj.getJSONArray("route");

            numView.setText(trainNumber);
            ((TextView) findViewById(R.id.train_name)).setText(trainName);
            // For example, "Daily" becomes "Runs Daily", while "Mon Wed" becomes "Runs on : Mon
            // Wed".
            if (runDays.equals("Daily")) {
                runDays = "Runs " + runDays;
            } else {
                runDays = "Runs on : " + runDays;
            }
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle(trainNumber + " " + trainName);
            // For a between-stations search the run days passed in the intent are shown instead of
            // the route's own.
            actionBar.setSubtitle(isBetweenStations ? intentRunDays : runDays);

            List<SelectionItem> stationList = new ArrayList<SelectionItem>();
            // By default the whole route is selected; for a five-station route the positions are 0
            // and 4.
            int fromPosition = 0;
            int toPosition = route.length() - 1;
            for (int j = 0; j < route.length(); j++) {
                JSONObject stn = route.getJSONObject(j);
                String code = stn.getString("stn_code");
                // The label drops "Junction" and appends the code. For example, "Foo Junction"
                // with code "FOO" becomes "Foo  (FOO)", with two spaces. The intent's station
                // names are matched against this exact form.
                String name = stn.getString("stn_name").replace("Junction", "") + " (" + code + ")";
                if (isBetweenStations) {
                    // If two stations produce the same label, the later one's position wins
                    // because the loop overwrites it.
                    if (name.equals(fromStn)) {
                        fromPosition = j;
                    }
                    if (name.equals(toStn)) {
                        toPosition = j;
                    }
                }
                stationList.add(new SelectionItem(code, name));
            }
            ArrayAdapter<SelectionItem> stationAdapter = new ArrayAdapter<SelectionItem>(this,
                    android.R.layout.simple_spinner_item, stationList);
            stationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Both spinners share one adapter, so they always list the same stations.
            fromSpinner.setAdapter(stationAdapter);
            toSpinner.setAdapter(stationAdapter);
            fromSpinner.setSelection(fromPosition);
            toSpinner.setSelection(toPosition);

            List<SelectionItem> classList = new ArrayList<SelectionItem>();
            // Classes arrive separated by colons. For example, "1A:2A:3A" gives items coded 1A, 2A
            // and 3A, labelled CLASS-1A, CLASS-2A and CLASS-3A; empty pieces, as from a doubled
            // colon, are skipped.
            for (String travelClass : classesCsv.split(":")) {
                if (!travelClass.isEmpty()) {
                    classList.add(new SelectionItem(travelClass, "CLASS-" + travelClass));
                }
            }
            ArrayAdapter<SelectionItem> classAdapter = new ArrayAdapter<SelectionItem>(this,
                    android.R.layout.simple_spinner_item, classList);
            classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            classSpinner.setAdapter(classAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the task's background thread; leaves the text to show in resultMessage: the fare,
     * the server's 503 "error", or the busy message for anything else.
     */
    private void fetchFare() {
        // On an empty spinner getSelectedItem returns null, and the exception from getCode
        // propagates to doInBackground, which reports it as a failure.
        String fromCode = ((SelectionItem) fromSpinner.getSelectedItem()).getCode();
        String toCode = ((SelectionItem) toSpinner.getSelectedItem()).getCode();
        String travelClass = ((SelectionItem) classSpinner.getSelectedItem()).getCode();

        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("tnum", trainNumber));
        params.add(new Pair<String, String>("fscode", fromCode));
        params.add(new Pair<String, String>("tscode", toCode));
        params.add(new Pair<String, String>("class", travelClass));
        TrainApiClient api = new TrainApiClient(this);
        // The reply is the JSON text or null; a null reply keeps the busy message set below.
        String jsonStr = api.makeServiceCall(getResources().getString(R.string.fare), 2, params);
        Log.d("Fare json!", " -->" + jsonStr);

        // Set first, so every path that finds no fare (null reply, JSON error or an unexpected
        // code) ends with the busy message.
        resultMessage = "Railways Server is little busy. Please try after sometime";
        if (jsonStr != null) {
            try {
                JSONObject jObj = new JSONObject(jsonStr);
                int responseCode = jObj.getInt("response_code");
                if (responseCode == 200) {
                    // For example, fare 485 and distance 310 give "Fare: Rs 485 (310 km)".
                    resultMessage = "Fare: Rs " + jObj.getInt("fare")
                            + " (" + jObj.getInt("distance") + " km)";
                } else if (responseCode == 503) {
                    resultMessage = jObj.getString("error");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class FareTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unclickable while the request runs, so only one request is in flight.
            findViewById(R.id.btnFare).setClickable(false);
            fareView.setText("Fetching Fare...");
        }

        // null signals success, false a failure
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A JSON error is caught inside fetchFare and still returns null here; only an
                // exception that escapes fetchFare returns false.
                fetchFare();
                return null;
            } catch (Exception e) {
                Log.e("Async", "Failed");
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result == null) {
                fareView.setText(resultMessage);
            } else {
                fareView.setText("Something went wrong..Check internet and try again");
                Toast.makeText(FareEnquiry.this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
            // Runs after both branches, so the button works again whatever the outcome.
            findViewById(R.id.btnFare).setClickable(true);
        }
    }
}
