/*
 * Shows a list of diverted trains fetched from a web service and, for a tapped row, a dialog of
 * actions for that train. onCreate starts DivertedTrainsTask: its background step fills trainList
 * through fetchDivertedTrains, and its UI step binds that list with setupTrainList. A row tap
 * builds the dialog, then starts TrainRouteTask to fetch the train's route JSON into the shared
 * trainJson field while the dialog's buttons are hidden. Two buttons hand the train number to an
 * external status app or its store page, and the third opens AvailActivity with the route JSON.
 * Both tasks report success by returning null and failure by returning false.
 */
package com.welnodor.itc;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DivertedTrains extends AppCompatActivity {
    String trainName;
    String trainNumber;
    /**
     * The most recently shown train dialog, kept so onResume can cancel it.
     */
    AlertDialog dialog;
    ConnectionChecker networkChecker;
    ActionBar actionBar;
    private View dialogView;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Route response for the last tapped train. It is cleared on each tap, written on a background
     * thread by TrainRouteTask, and read when the availability button is clicked.
     */
    String trainJson;
    private JSONArray trains = null;
    private ArrayList<HashMap<String, String>> trainList;
    private ProgressBar progressBar;
    ListAdapter adapter;
    /**
     * Length of the "trains" array from the last fetch. It is reset to 0 before each fetch, so a
     * null response or a failed parse leaves it at 0 and the empty-list notice appears.
     */
    private int trainCount;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.diverted_trains);
        this.actionBar = getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);

        // The msg view is the empty-list notice, hidden until a fetch completes with a train count
        // of zero.
        findViewById(R.id.msg).setVisibility(View.GONE);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        this.progressBar.setVisibility(View.GONE);
        // The fetch is started from onCreate, so it runs again on every onCreate, including when
        // the activity is recreated.
        new DivertedTrainsTask().execute();
    }

    private class DivertedTrainsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // fetchDivertedTrains catches its own exceptions, so a failed request or parse still
            // takes the null (success) return and shows an empty or partial list.
            try {
                DivertedTrains.this.fetchDivertedTrains();
                Log.e("doInBackground", "Success");
                // Null rather than true: onPostExecute treats null as success and any non-null
                // value as failure.
                return null;
            } catch (Exception e) {
                AppController.getInstance().trackException(e);
                Log.e("doInBackground", "Failed");
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DivertedTrains.this.trainCount = 0;
            ((TextView) DivertedTrains.this.findViewById(R.id.message)).setText("Fetching Data...");
            DivertedTrains.this.progressBar.setVisibility(View.VISIBLE);
            DivertedTrains.this.progressBar.setIndeterminate(true);
            DivertedTrains.this.findViewById(R.id.msg).setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            DivertedTrains.this.findViewById(R.id.message).setVisibility(View.VISIBLE);
            // a null result means the fetch succeeded
            if (success == null) {
                ((TextView) DivertedTrains.this.findViewById(R.id.message)).setText("Diverted Trains");
                // The list is bound even when trainList is empty, which replaces any adapter left
                // from an earlier fetch.
                DivertedTrains.this.setupTrainList();
                if (DivertedTrains.this.trainCount == 0) {
                    DivertedTrains.this.findViewById(R.id.msg).setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(DivertedTrains.this, "Something went wrong", Toast.LENGTH_LONG).show();
                Log.e("Async", "List not updated");
                ((TextView) DivertedTrains.this.findViewById(R.id.message)).setText("Something went wrong");
            }
            // Runs on both branches, so the spinner is stopped whether or not the fetch worked.
            DivertedTrains.this.progressBar.setIndeterminate(false);
            DivertedTrains.this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the background thread and replaces trainList with a new list on every call. Each
     * JSON entry becomes one map of display strings whose keys match those bound in
     * setupTrainList.
     */
    private void fetchDivertedTrains() {
        this.trainList = new ArrayList<>();
        try {
            List<Pair<String, String>> nvps = new ArrayList<>();
            nvps.add(new Pair<>("app_version", "1.0"));
            Log.d("request!", "starting");
            // The request carries only app_version=1.0, and the endpoint comes from the diverted
            // string resource.
            String trainsJson = new TrainApiClient(this).makeServiceCall(getResources().getString(R.string.diverted), 1, nvps);
            Log.d("cancelled_json!", "" + trainsJson);
            // A null response adds no rows and leaves trainCount at the 0 set in onPreExecute.
            if (trainsJson != null) {
                try {
                    JSONObject jObj = new JSONObject(trainsJson);
                    if (jObj != null) {
                        this.trains = jObj.getJSONArray("trains");
                        // The count is set before the loop. If a later entry lacks a key, the
                        // JSONException ends the loop: the rows parsed so far stay in trainList,
                        // and trainCount still equals the full array length.
                        this.trainCount = this.trains.length();
                        for (int i = 0; i < this.trains.length(); i++) {
                            JSONObject c = this.trains.getJSONObject(i);
                            HashMap<String, String> train = new HashMap<>();
                            train.put("train_num", c.getString("train_num"));
                            // Joins the two station codes with a hyphen, so fs_code "AB" and
                            // ts_code "CD" give "AB-CD".
                            train.put("route", c.getString("fs_code") + "-" + c.getString("ts_code"));
                            train.put("train_name", c.getString("train_name"));
                            train.put("from_stn", c.getString("fs_name"));
                            train.put("to_stn", c.getString("ts_name"));
                            train.put("run", "Dated : " + c.getString("start_date"));
                            // Empty strings leave the bound time views blank. The "duration" entry
                            // is not bound by the adapter, so it is never shown.
                            train.put("dep_time", "");
                            train.put("arr_time", "");
                            train.put("duration", "");
                            train.put("validity", "Diverted from " + c.getString("diverted"));
                            this.trainList.add(train);
                        }
                    }
                    Log.e("UpdateJson", "Sucess");
                } catch (JSONException e) {
                    Log.e("UpdateJson", "Failure1");
                }
            }
        } catch (Exception e2) {
            AppController.getInstance().trackException(e2);
            Log.e("UpdateJson", "Failure2");
        }
    }

    private void setupTrainList() {
        ListView train_list = (ListView) findViewById(R.id.list);
        // Keys and view IDs pair by position: from_stn goes to fscode, to_stn to tscode, run to
        // runs, dep_time to fstime, arr_time to tstime and validity to valid. The other keys go to
        // views of the same name.
        this.adapter = new SimpleAdapter(this, this.trainList, R.layout.single_cancel, new String[]{"train_num", "route", "train_name", "from_stn", "to_stn", "run", "dep_time", "arr_time", "validity"}, new int[]{R.id.train_num, R.id.route, R.id.train_name, R.id.fscode, R.id.tscode, R.id.runs, R.id.fstime, R.id.tstime, R.id.valid});
        train_list.setAdapter(this.adapter);
        // One listener object serves the whole list. Its dialogTrainNum field is replaced on each
        // tap, and the button listeners read it only when clicked, so they always use the newest
        // dialog's train number.
        train_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Opens the status app's RTSWebVW screen for this train with mode byte 4 when that app
            // is installed and its version is above 6.1. An older version sends the user to its
            // store listing with an update prompt, and a missing app sends them there with an
            // install prompt.
            class StatusAppMode4Listener implements View.OnClickListener {
                public void onClick(View v) {
                    Intent intent;
                    double version;
                    // A non-null launch intent means the package is installed and has a launchable
                    // activity; null falls through to the install path below.
                    if (DivertedTrains.this.getPackageManager().getLaunchIntentForPackage("com.sasyabook.runningtrainstatus") != null) {
                        // Fallback used if the package lookup or the parse of its version name
                        // (such as "6.2.1", or none) throws. Because 1.1 is not above
                        // 6.1, it leads to the update prompt. versionName is parsed as a decimal,
                        // so "6.2" opens the app and "6.1" does not.
                        version = 1.1;
                        try {
                            version = Double.valueOf(DivertedTrains.this.getPackageManager().getPackageInfo("com.sasyabook.runningtrainstatus", 0).versionName.trim());
                            Log.d("ITS Version ", " " + version);
                        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                            AppController.getInstance().trackException(e);
                            e.printStackTrace();
                        }
                        if (version > 6.1) {
                            Log.d("ITS  ", "opening");
                            intent = new Intent();
                            intent.setClassName("com.sasyabook.runningtrainstatus", "com.sasyabook.runningtrainstatus.RTSWebVW");
                            // Each value is sent under both a package-prefixed key and a bare key,
                            // so either form can be read by the receiver.
                            intent.putExtra("com.sasyabook.rts.RTS", (byte) 4);
                            // getText returns a CharSequence, so this extra is stored as a
                            // CharSequence rather than a String.
                            intent.putExtra("com.sasyabook.rts.code", dialogTrainNum.getText());
                            intent.putExtra("RTS", (byte) 4);
                            intent.putExtra("code", dialogTrainNum.getText());
                            intent.putExtra("com.sasyabook.rts.Companion", true);
                            DivertedTrains.this.startActivity(intent);
                            return;
                        } else {
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                            // NEW_TASK lets the store listing open in its own task.
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            goToMarket.setData(Uri.parse("market://details?id=com.sasyabook.runningtrainstatus"));
                            DivertedTrains.this.startActivity(goToMarket);
                            Toast.makeText(DivertedTrains.this.getApplicationContext(), "Please update Indian Train Status", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // Reached only when no launch intent was found, because both version branches
                    // above return.
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=com.sasyabook.runningtrainstatus"));
                    DivertedTrains.this.startActivity(intent);
                    Toast.makeText(DivertedTrains.this.getApplicationContext(), "Please Install...", Toast.LENGTH_LONG).show();
                }
            }

            // Same flow as the mode-4 listener, but it passes mode byte 1. When the version lookup
            // or parse fails, it only prints the stack trace and does not report to AppController.
            class StatusAppMode1Listener implements View.OnClickListener {
                public void onClick(View v) {
                    Intent intent;
                    double version;
                    if (DivertedTrains.this.getPackageManager().getLaunchIntentForPackage("com.sasyabook.runningtrainstatus") != null) {
                        // Same 1.1 fallback as in the mode-4 listener, so a failed lookup or parse
                        // leads to the update prompt.
                        version = 1.1;
                        try {
                            version = Double.valueOf(DivertedTrains.this.getPackageManager().getPackageInfo("com.sasyabook.runningtrainstatus", 0).versionName.trim());
                            Log.d("ITS Version ", " " + version);
                        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                            e.printStackTrace();
                        }
                        if (version > 6.1) {
                            Log.d("ITS  ", "opening");
                            intent = new Intent();
                            intent.setClassName("com.sasyabook.runningtrainstatus", "com.sasyabook.runningtrainstatus.RTSWebVW");
                            intent.putExtra("com.sasyabook.rts.RTS", (byte) 1);
                            intent.putExtra("com.sasyabook.rts.code", dialogTrainNum.getText());
                            intent.putExtra("RTS", (byte) 1);
                            intent.putExtra("code", dialogTrainNum.getText());
                            intent.putExtra("com.sasyabook.rts.Companion", true);
                            DivertedTrains.this.startActivity(intent);
                            return;
                        } else {
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            goToMarket.setData(Uri.parse("market://details?id=com.sasyabook.runningtrainstatus"));
                            DivertedTrains.this.startActivity(goToMarket);
                            Toast.makeText(DivertedTrains.this.getApplicationContext(), "Please update Indian Train Status", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=com.sasyabook.runningtrainstatus"));
                    DivertedTrains.this.startActivity(intent);
                    Toast.makeText(DivertedTrains.this.getApplicationContext(), "Please Install...", Toast.LENGTH_LONG).show();
                }
            }

            // Passes the train number and trainJson as they stand at click time. The buttons
            // appear only after a successful route task, so trainJson is normally that task's
            // response, which is null if the service returned nothing.
            class AvailabilityClickListener implements View.OnClickListener {
                public void onClick(View v) {
                    Intent availIntent = new Intent(DivertedTrains.this.getApplicationContext(), AvailActivity.class);
                    availIntent.putExtra("train_num", dialogTrainNum.getText());
                    availIntent.putExtra("train_json", DivertedTrains.this.trainJson);
                    DivertedTrains.this.startActivity(availIntent);
                }
            }

            // Number view of the dialog created by the latest tap; the three button listeners read
            // it.
            TextView dialogTrainNum;

            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Clears the previous train's route so a newly opened dialog cannot hand it on.
                DivertedTrains.this.trainJson = null;
                DivertedTrains.this.networkChecker = new ConnectionChecker(DivertedTrains.this.getApplicationContext());
                // With no connection, no dialog is built and no route request starts.
                if (!DivertedTrains.this.networkChecker.isConnected()) {
                    Toast.makeText(DivertedTrains.this.getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
                    return;
                }
                // Number and name come from the tapped row's views, that is, the values
                // SimpleAdapter bound from trainList.
                TextView mTrainNumber = (TextView) view.findViewById(R.id.train_num);
                TextView mTrainName = (TextView) view.findViewById(R.id.train_name);
                DivertedTrains.this.trainNumber = mTrainNumber.getText().toString();
                DivertedTrains.this.trainName = mTrainName.getText().toString();
                LayoutInflater dialogInflater = DivertedTrains.this.getLayoutInflater();
                DivertedTrains.this.dialogView = dialogInflater.inflate(R.layout.menu_dialog, null);
                DivertedTrains.this.dialogBuilder = new AlertDialog.Builder(DivertedTrains.this);
                DivertedTrains.this.dialogBuilder.setView(DivertedTrains.this.dialogView);
                this.dialogTrainNum = (TextView) DivertedTrains.this.dialogView.findViewById(R.id.train_num);
                this.dialogTrainNum.setText(DivertedTrains.this.trainNumber);
                ((TextView) DivertedTrains.this.dialogView.findViewById(R.id.train_name)).setText(DivertedTrains.this.trainName);
                // The task must be created after dialogView and its number text are set, because
                // its field initializers capture that view and text at construction.
                new TrainRouteTask().execute();
                ((Button) DivertedTrains.this.dialogView.findViewById(R.id.button2)).setOnClickListener(new StatusAppMode4Listener());
                ((Button) DivertedTrains.this.dialogView.findViewById(R.id.button3)).setOnClickListener(new StatusAppMode1Listener());
                ((Button) DivertedTrains.this.dialogView.findViewById(R.id.button4)).setOnClickListener(new AvailabilityClickListener());
                // show() builds and shows the dialog in one step, and the result is kept for
                // onResume.
                DivertedTrains.this.dialog = DivertedTrains.this.dialogBuilder.show();
            }
        });
    }

    /**
     * Fetches the route JSON for the dialog's train and shows the dialog's buttons once it
     * succeeds. It shares trainJson and dialogView with the activity.
     */
    public class TrainRouteTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Initialized on the UI thread when execute is called from onItemClick. The view reference
         * is later compared in onPostExecute to tell whether its dialog is still current.
         */
        TextView trainNumView = (TextView) DivertedTrains.this.dialogView.findViewById(R.id.train_num);
        String trainNumber = (String) this.trainNumView.getText();

        protected Boolean doInBackground(Void... params) {
            try {
                for (Account account : AccountManager.get(DivertedTrains.this.getBaseContext()).getAccounts()) {
                    if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && account.type.equals("com.google")) {
                        String user_email_id = account.name;
                        break;
                    }
                }
                Log.e("Train_number", this.trainNumber);
                List<Pair<String, String>> nvps = new ArrayList<>();
                nvps.add(new Pair<>("train_num", this.trainNumber));
                nvps.add(new Pair<>("api_key", "api_key"));
                nvps.add(new Pair<>("app_version", "1.0"));
                // The request sends train_num, api_key and app_version to the endpoint in the
                // route string resource, and the raw response goes straight into the shared field.
                DivertedTrains.this.trainJson = new TrainApiClient(DivertedTrains.this).makeServiceCall(DivertedTrains.this.getResources().getString(R.string.route), 1, nvps);
                Log.e("train_json", "" + DivertedTrains.this.trainJson);
                if (DivertedTrains.this.trainJson != null) {
                    try {
                        // Parsed only to check that it is JSON and then discarded. A JSONException
                        // is reported, but the method still returns null, so the buttons are still
                        // shown.
                        new JSONObject(DivertedTrains.this.trainJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppController.getInstance().trackException(e);
                    }
                }
                Log.e("Async", "Started");
                return null;
            } catch (Exception e2) {
                AppController.getInstance().trackException(e2);
                Log.e("Async", "Failed");
                return false;
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The buttons stay hidden while the request runs, so none of the actions can read
            // trainJson before it is filled.
            DivertedTrains.this.dialogView.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
            DivertedTrains.this.dialogView.findViewById(R.id.button2).setVisibility(View.GONE);
            DivertedTrains.this.dialogView.findViewById(R.id.button3).setVisibility(View.GONE);
            DivertedTrains.this.dialogView.findViewById(R.id.button4).setVisibility(View.GONE);
        }

        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // A task whose dialog has been replaced by a later row tap leaves the newer dialog
            // alone: tasks run one at a time, so that dialog's own task writes trainJson after
            // this one and then shows its buttons.
            if (DivertedTrains.this.dialogView.findViewById(R.id.train_num) != this.trainNumView) {
                return;
            }
            // The spinner is hidden on both outcomes, as long as this task's dialog is still
            // current.
            DivertedTrains.this.dialogView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
            if (success == null) {
                DivertedTrains.this.dialogView.findViewById(R.id.button2).setVisibility(View.VISIBLE);
                DivertedTrains.this.dialogView.findViewById(R.id.button3).setVisibility(View.VISIBLE);
                DivertedTrains.this.dialogView.findViewById(R.id.button4).setVisibility(View.VISIBLE);
                Log.e("Async", "List updated");
                return;
            }
            // On failure the buttons stay hidden, and the dialog shows only the train's number and
            // name.
            Toast.makeText(DivertedTrains.this, "Something went wrong", Toast.LENGTH_LONG).show();
            Log.e("Async", "List not updated");
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // CLEAR_TOP returns to an existing MainActivity in the back stack, if there is
                // one, rather than stacking a new copy.
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
        // The superclass is still called after the home case, and its result is returned for every
        // item.
        return super.onOptionsItemSelected(item);
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public void onResume() {
        // dialog is null on the first resume. On later resumes, for example after returning from
        // an activity opened by a dialog button, the last dialog is cancelled and the user lands
        // back on the list.
        if (this.dialog != null) {
            this.dialog.cancel();
        }
        super.onResume();
    }
}
