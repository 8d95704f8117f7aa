/*
 * Fetches the news once per activity creation and shows it as a list or as a message. onCreate
 * settles the method, and NewsTask shows "Loading..." before loadNews runs on the background
 * thread and fills newsList and errorMessage. onPostExecute reads those two fields to choose
 * between the list and a message. The message view is hidden only when the list is shown.
 */
package com.welnodor.itc;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the news items from the server. The "method" extra is sent as is ("1" all news, "2" only
 * the newest item, as the push notification asks); without it all news is asked for.
 */
public class News extends AppCompatActivity {
    /**
     * Each map holds the keys title, date and text, the same keys given to the SimpleAdapter's
     * from-array.
     */
    private ArrayList<HashMap<String, String>> newsList;
    private String method;
    private String errorMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);

        method = getIntent().getStringExtra("method");
        if (method == null) {
            method = "1";
        }
        new NewsTask().execute();
    }

    /**
     * Runs on the task's background thread. Fills newsList on a 200 reply; otherwise leaves the
     * server's 503 "error" or the busy message in errorMessage.
     */
    private void loadNews() {
        // Both fields are reset first, so every load starts from an empty list and no error.
        newsList = new ArrayList<HashMap<String, String>>();
        errorMessage = null;

        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("method", method));
        TrainApiClient api = new TrainApiClient(this);
        String json = api.makeServiceCall(getResources().getString(R.string.news), 2, params);
        Log.d("news_json!", " -->" + json);

        // A null reply leaves the list empty and sets the busy message.
        if (json == null) {
            errorMessage = "Railways Server is little busy. Please try after sometime";
            return;
        }
        try {
            JSONObject jObj = new JSONObject(json);
            int responseCode = jObj.getInt("response_code");
            // A 200 reply with an empty news array leaves errorMessage null, so an empty list is
            // shown and the loading message is hidden.
            if (responseCode == 200) {
                JSONArray news = jObj.getJSONArray("news");
                for (int i = 0; i < news.length(); i++) {
                    JSONObject item = news.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("title", item.getString("title"));
                    map.put("date", item.getString("date"));
                    map.put("text", item.getString("text"));
                    newsList.add(map);
                }
            } else if (responseCode == 503) {
                errorMessage = jObj.getString("error");
            } else {
                errorMessage = "Railways Server is little busy. Please try after sometime";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Items added before a JSON error stay in newsList, but the message set here makes
            // onPostExecute show text instead of the list.
            errorMessage = "Railways Server is little busy. Please try after sometime";
        }
    }

    private class NewsTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Looked up when the task object is created, so onPreExecute and onPostExecute work on the
         * same view.
         */
        TextView message = (TextView) findViewById(R.id.message);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            message.setText("Loading...");
        }

        // null signals success, false a failure
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                loadNews();
                return null;
            } catch (Exception e) {
                // Only an exception that escapes loadNews reaches here, because JSON errors are
                // handled inside it.
                Log.e("Async", "Failed");
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Three outcomes: a clean load shows the list; a load that set errorMessage shows that
            // text; an exception shows the busy message.
            if (result == null && errorMessage == null) {
                message.setVisibility(View.GONE);
                ListView listView = (ListView) findViewById(R.id.list);
                listView.setAdapter(new SimpleAdapter(News.this, newsList, R.layout.single_news,
                        new String[]{"title", "date", "text"},
                        new int[]{R.id.title, R.id.date, R.id.text}));
            } else if (result == null) {
                message.setText(errorMessage);
            } else {
                message.setText("Railways Server is little busy. Please try after sometime");
            }
        }
    }
}
