package com.welnodor.itc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the trains between two stations from the trains_bw reply handed over by
 * TrainsBetweenFragment. A tap opens availability (option "1") or fare enquiry (option "2") for
 * that train with the two stations preselected.
 */
public class TrainBwResultNew extends AppCompatActivity {

    private JSONArray trains;
    private String option;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_bw_result);

        Intent intent = getIntent();
        option = intent.getStringExtra("option");
        String trainBwJson = intent.getStringExtra("train_bw_json");
        String givenFromCode = intent.getStringExtra("given_fscode");
        String givenToCode = intent.getStringExtra("given_tscode");

        TextView header = (TextView) findViewById(R.id.header);
        ListView listView = (ListView) findViewById(R.id.list);
        List<TrainItem> trainItems = new ArrayList<TrainItem>();

        try {
            JSONObject jObj = new JSONObject(trainBwJson);
            trains = jObj.getJSONArray("trains");
            for (int i = 0; i < trains.length(); i++) {
                JSONObject train = trains.getJSONObject(i);
                TrainItem item = new TrainItem();
                item.setTrainNum(train.getString("train_num"));
                item.setRoute(train.getString("src_code") + "-" + train.getString("dest_code"));
                item.setTrainName(train.getString("train_name"));
                item.setFromCode(train.getString("fscode"));
                item.setToCode(train.getString("tscode"));
                item.setRuns(train.getString("days"));
                item.setFromTime(train.getString("dep_time"));
                item.setToTime(train.getString("arr_time"));
                item.setDuration(train.getString("duration"));
                trainItems.add(item);
            }
            header.setText(trainItems.size() + " Trains from " + givenFromCode + " to " + givenToCode);
        } catch (JSONException e) {
            Log.e("train_bw_json", "Not parsed", e);
            header.setText("Railways Server is little busy. Please try after sometime");
        }

        listView.setAdapter(new TrainBwAdapter(this, trainItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    openTrain(trains.getJSONObject(position));
                } catch (JSONException e) {
                    Log.e("train_bw_json", "Train not opened", e);
                }
            }
        });
    }

    /**
     * Stations are named exactly as AvailActivity names its spinner entries, so the receiving
     * screen can preselect them; run days are worded as AvailActivity words them.
     */
    private void openTrain(JSONObject train) throws JSONException {
        Intent intent;
        if ("2".equals(option)) {
            intent = new Intent(this, FareEnquiry.class);
        } else {
            intent = new Intent(this, AvailActivity.class);
        }
        String fromStn = train.getString("fs_name").replace("Junction", "")
                + " (" + train.getString("fscode") + ")";
        String toStn = train.getString("ts_name").replace("Junction", "")
                + " (" + train.getString("tscode") + ")";
        String days = train.getString("days");
        String runDays;
        if (days.equals("Daily")) {
            runDays = "Runs " + days;
        } else {
            runDays = "Runs on : " + days;
        }
        intent.putExtra("train_num", train.getString("train_num"));
        intent.putExtra("train_json", train.getString("sch_json"));
        intent.putExtra("trainBw", true);
        intent.putExtra("selectedFromStn", fromStn);
        intent.putExtra("selectedToStn", toStn);
        intent.putExtra("runDays", runDays);
        startActivity(intent);
    }
}
