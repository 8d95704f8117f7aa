/*
 * Shows a list of cancelled trains fetched from a web service, switching between fully and
 * partially cancelled lists with a radio group. FullTask and PartialTask run loadFullCancelled or
 * loadPartialCancelled off the UI thread. Those loaders rebuild trainList and trainCount, and the
 * list is then bound through showFullList or showPartialList on the UI thread. Tapping a row opens
 * a dialog for that train and starts RouteTask, which fetches route data into trainJson and
 * reveals the dialog's three buttons once the request succeeds. Two buttons hand the train number
 * to another installed app or open its store page, and the third opens AvailActivity with the
 * number and trainJson.
 */
package com.welnodor.itc;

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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelledTrains extends AppCompatActivity {
    ActionBar actionBar;
    private ProgressBar progressBar;
    /**
     * Rows for the list adapter, one map per train, keyed by the names in the adapter's from
     * array. Each load replaces it with a new list on the background thread.
     */
    private ArrayList<HashMap<String, String>> trainList;
    /**
     * Trains array of the most recently parsed response.
     */
    private JSONArray trains = null;
    ListAdapter adapter;
    private RadioGroup  daygroup;
    /**
     * Number of entries in the last trains array. Each task resets it to 0 in onPreExecute, so a
     * load that never reaches the array leaves it at 0 and the empty-list message shows.
     */
    private int trainCount;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Row dialog most recently shown; onResume cancels it.
     */
    AlertDialog dialog;
    /**
     * Layout of the latest row dialog. Each row tap replaces it, and RouteTask reads and changes
     * views inside it.
     */
    private View dialogView;
    /**
     * Route response for the tapped train. RouteTask sets it and the availability button passes it
     * on; each row tap resets it to null.
     */
    String trainJson;
    String selectedTrainNum;
    String selectedTrainName;
    /**
     * Recreated before each network action to test connectivity.
     */
    ConnectionChecker connectionChecker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancelled_trains);
        // The empty-list message stays hidden until a task finishes with zero trains.
        findViewById(R.id.msg).setVisibility(View.GONE);
        actionBar = getSupportActionBar();
        // The home-up arrow is handled in onOptionsItemSelected, which finishes the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // Hidden until a task's onPreExecute shows it.
        progressBar.setVisibility(View.GONE);
        // Loads the full list once on start, with no connectivity check. Later loads come only
        // from the radio listener below.
        new FullTask().execute();
        daygroup = (RadioGroup) findViewById(R.id.radioDay);
        daygroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the newly checked button. A label equal to "Full" in any letter
                // case starts FullTask, and any other label starts PartialTask.
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                String bName = radioButton.getText().toString();
                connectionChecker = new ConnectionChecker(getApplicationContext());
                // Without a connection nothing loads and the current list stays on screen.
                if(!connectionChecker.isConnected()){
                    Toast.makeText(getApplicationContext(),"Turn on Internet",Toast.LENGTH_LONG).show();
                }
                else if(bName.equalsIgnoreCase("Full"))
                    new FullTask().execute();
                else
                    new PartialTask().execute();
            }
        });
    }
    /**
     * Runs on the background thread from FullTask. It posts app_version and cancel_type 0 as pairs
     * to the URL held in the cancelled string resource, passing mode value 2, and turns each entry
     * of the response's trains array into a row map. Every exception is logged and swallowed here,
     * so FullTask still reports success with whatever rows were added before the failure.
     */
    private void loadFullCancelled() {
        // A fresh list, so rows from the previous load or the other list type never mix in. The
        // adapter built afterwards binds this new instance.
        trainList = new ArrayList<>();
        try {
            List<Pair> data = new ArrayList<>();
            Log.d("request!", "starting");
            TrainApiClient trainApiClient = new TrainApiClient(this);
            data.add(new Pair("app_version", "1.0"));
            data.add(new Pair("cancel_type", "0"));
            String trainCancelled = getResources().getString(R.string.cancelled);
            String json = trainApiClient.makeServiceCall(trainCancelled, 2, data);
            Log.d("cancelled_json!", json);

            if (json != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    if (jsonObj != null) {
                        // A response without a trains array throws JSONException here, leaving
                        // trainList empty and trainCount at 0.
                        trains = jsonObj.getJSONArray("trains");
                        // trainCount is set from the array length before any entry is read, so it
                        // counts entries rather than rows actually added.
                        trainCount = trains.length();
                        // looping through All trains
                        for (int i = 0; i < trains.length(); i++) {
                            JSONObject c = trains.getJSONObject(i);
                            // getString throws JSONException for a missing key, which ends the
                            // loop at that entry; rows already added stay in trainList.
                            String train_num = c.getString("train_num");
                            String fs_code = c.getString("fs_code");
                            String ts_code = c.getString("ts_code");
                            String runs = c.getString("time");
                            String train_name = c.getString("train_name");
                            String fs_name = c.getString("fs_name");
                            String ts_name = c.getString("ts_name");
                            // Time fields are left empty for cancelled trains, so their bound
                            // views show blank text.
                            String dep_time = "";
                            String arr_time = "";
                            String duration = "";
                            String validity = "Fully Cancelled";

                            // tmp hash map for single train
                            HashMap<String, String> train = new HashMap<>();

                            // adding each child node to HashMap key => value
                            train.put("train_num", train_num);
                            // Example: fs_code AAA and ts_code BBB give the route AAA-BBB.
                            train.put("route", fs_code + "-" + ts_code);
                            train.put("train_name", train_name);
                            train.put("from_stn", fs_name);
                            train.put("to_stn", ts_name);
                            // Example: a time value T becomes "Dated : T".
                            train.put("run", "Dated : " + runs);
                            train.put("dep_time", dep_time);
                            train.put("arr_time", arr_time);
                            // duration is stored but is not among the adapter's keys, so no view
                            // shows it.
                            train.put("duration", duration);
                            train.put("validity", validity);

                            trainList.add(train);
                        }
                    }
                    Log.e("UpdateJson","Sucess");
                } catch (JSONException e) {
                    Log.e("UpdateJson","Failure1");
                }
            }
        } catch (Exception ex) {
            Log.e("UpdateJson","Failure2");
        }
    }

    /**
     * Runs on the UI thread from FullTask.onPostExecute, after loadFullCancelled has filled
     * trainList. SimpleAdapter fills the view at each index of the id array from the key at the
     * same index of the from array, so the two arrays must stay in step. For example, from_stn
     * lands in R.id.fscode and validity in R.id.valid.
     */
    private void showFullList() {
        ListView listView = (ListView) findViewById(R.id.list);

        adapter = new SimpleAdapter(
                CancelledTrains.this, trainList,
                R.layout.single_cancel, new String[]{"train_num", "route", "train_name", "from_stn", "to_stn", "run", "dep_time", "arr_time", "validity"},
                new int[]{R.id.train_num, R.id.route, R.id.train_name, R.id.fscode, R.id.tscode, R.id.runs, R.id.fstime, R.id.tstime, R.id.valid});
        listView.setAdapter(adapter);
        // Each rebind sets a new click listener, replacing the earlier one.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Cleared before the new RouteTask fills it in for this train.
                trainJson = null;
                connectionChecker = new ConnectionChecker(getApplicationContext());
                if (!connectionChecker.isConnected()) {
                    Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
                } else {
                    // Number and name are read from the tapped row's views, so they are exactly
                    // the text the adapter bound.
                    TextView train_num = (TextView) view.findViewById(R.id.train_num);
                    TextView train_name = (TextView) view.findViewById(R.id.train_name);
                    selectedTrainNum = train_num.getText().toString();
                    selectedTrainName = train_name.getText().toString();
                    LayoutInflater inflater = getLayoutInflater();
                    // A fresh dialog layout for each tap. Listeners and RouteTask below refer to
                    // views inside this instance.
                    dialogView = inflater.inflate(R.layout.menu_dialog, null);

                    dialogBuilder = new AlertDialog.Builder(CancelledTrains.this);
                    dialogBuilder.setView(dialogView);
                    final TextView train_num_D = (TextView) dialogView.findViewById(R.id.train_num);
                    train_num_D.setText(selectedTrainNum);
                    TextView train_name_D = (TextView) dialogView.findViewById(R.id.train_name);
                    train_name_D.setText(selectedTrainName);
                    // Must come after setText above, because RouteTask's field initializers read
                    // this dialog's train number view when the task is constructed here on the UI
                    // thread.
                    new RouteTask().execute();

                    // All three buttons stay hidden until RouteTask succeeds. button2 and button3
                    // open the other app with different RTS byte values, and button4 opens
                    // availability.
                    Button buttonAvail = (Button) dialogView.findViewById(R.id.button4);
                    Button buttonStatus1 = (Button) dialogView.findViewById(R.id.button2);
                    Button buttonStatus2 = (Button) dialogView.findViewById(R.id.button3);

                    buttonStatus1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            PackageManager pm = getPackageManager();
                            // A null launch intent means the app is not installed, so the user is
                            // sent to its store page instead.
                            Intent RTS = pm.getLaunchIntentForPackage("com.sasyabook.runningtrainstatus");
                            if (RTS != null) {

                                double version=1.1;
                                try {
                                    // Double.valueOf accepts only a plain decimal such as "6.2".
                                    // A missing package, or a version name that is not such a
                                    // decimal ("6.2.1") or is absent, keeps the 1.1 default, which
                                    // sends the user to the store.
                                    version  = Double.valueOf(getPackageManager().getPackageInfo("com.sasyabook.runningtrainstatus", 0).versionName.trim());
                                    Log.d("ITS Version ", " "+version);
                                } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                                    e.printStackTrace();
                                }

                                // Only a parsed version above 6.1 opens the app directly, for
                                // example 6.2. A version of exactly 6.1, or the 1.1 default, goes
                                // to the store with an update prompt.
                                if(version>6.1) {
                                    Log.d("ITS  ","opening");
                                    Intent intent=new Intent();
                                    // Targets an explicit activity inside the other app. The
                                    // extras carry the train number and the byte 4 under both the
                                    // prefixed and the plain keys.
                                    intent.setClassName("com.sasyabook.runningtrainstatus", "com.sasyabook.runningtrainstatus.RTSWebVW");
                                    intent.putExtra("com.sasyabook.rts.RTS", (byte)4);
                                    // getText is read at click time from the dialog view and
                                    // passed as a CharSequence.
                                    intent.putExtra("com.sasyabook.rts.code", train_num_D.getText());
                                    intent.putExtra("RTS", (byte)4);
                                    intent.putExtra("code", train_num_D.getText());
                                    intent.putExtra("com.sasyabook.rts.Companion",true);
                                    startActivity(intent);
                                }
                                else {
                                    Intent i1=new Intent(Intent.ACTION_VIEW);
                                    // NEW_TASK opens the store page in its own task.
                                    i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i1.setData(Uri.parse("market://details?id=com.sasyabook.runningtrainstatus"));
                                    startActivity(i1);
                                    Toast.makeText(getApplicationContext(),"Please update Indian Train Status",Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // Not installed: the same store intent as above, but with an
                                // install prompt instead of an update prompt.
                                Intent i1=new Intent(Intent.ACTION_VIEW);
                                i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i1.setData(Uri.parse("market://details?id=com.sasyabook.runningtrainstatus"));

                                startActivity(i1);
                                Toast.makeText(getApplicationContext(),"Please Install...",Toast.LENGTH_LONG).show();

                            }

                        }
                    });
                    // Same flow as the button2 listener, but it sends byte 1 under both RTS keys.
                    buttonStatus2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            PackageManager pm = getPackageManager();
                            Intent RTS = pm.getLaunchIntentForPackage("com.sasyabook.runningtrainstatus");
                            if (RTS != null) {

                                // Same version parse and 1.1 fallback as the button2 listener.
                                double version=1.1;
                                try {
                                    version  = Double.valueOf(getPackageManager().getPackageInfo("com.sasyabook.runningtrainstatus", 0).versionName.trim());
                                    Log.d("ITS Version ", " "+version);
                                } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                                    e.printStackTrace();
                                }

                                if(version>6.1) {
                                    Log.d("ITS  ","opening");
                                    Intent intent=new Intent();
                                    intent.setClassName("com.sasyabook.runningtrainstatus", "com.sasyabook.runningtrainstatus.RTSWebVW");
                                    intent.putExtra("com.sasyabook.rts.RTS", (byte)1);
                                    intent.putExtra("com.sasyabook.rts.code", train_num_D.getText());
                                    intent.putExtra("RTS", (byte)1);
                                    intent.putExtra("code", train_num_D.getText());
                                    intent.putExtra("com.sasyabook.rts.Companion",true);
                                    startActivity(intent);
                                }
                                else {
                                    Intent i1=new Intent(Intent.ACTION_VIEW);
                                    i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i1.setData(Uri.parse("market://details?id=com.sasyabook.runningtrainstatus"));
                                    startActivity(i1);
                                    Toast.makeText(getApplicationContext(),"Please update Indian Train Status",Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Intent i1=new Intent(Intent.ACTION_VIEW);
                                i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i1.setData(Uri.parse("market://details?id=com.sasyabook.runningtrainstatus"));
                                startActivity(i1);

                                Toast.makeText(getApplicationContext(),"Please Install...",Toast.LENGTH_LONG).show();

                            }

                        }
                    });
                    buttonAvail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // trainJson is read when the button is clicked, not when the dialog
                            // was built. The button only becomes visible after this dialog's
                            // RouteTask has written it.
                            Intent intent = new Intent(getApplicationContext(), AvailActivity.class);
                            intent.putExtra("train_num", train_num_D.getText());
                            intent.putExtra("train_json", trainJson);
                            startActivity(intent);

                        }
                    });
                    // show() builds and displays the dialog. Keeping the result lets onResume
                    // cancel it.
                    dialog = dialogBuilder.show();
                }
            }
        });

    }
    /**
     * Fetches route data for the train in the current dialog and shows the dialog's buttons when
     * done. It must be constructed after dialogView is inflated and its train number set, because
     * the two fields below read them during construction on the calling thread.
     */
    public class RouteTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * This view's identity is compared in onPostExecute to tell whether this task's dialog is
         * still the current one.
         */
        TextView trainNumberView = (TextView) dialogView.findViewById(R.id.train_num);
        String trainNumber = trainNumberView.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The buttons are hidden while the request runs and stay hidden if it fails, so
            // availability can't start without a finished route request.
            dialogView.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.button2).setVisibility(View.GONE);
            dialogView.findViewById(R.id.button3).setVisibility(View.GONE);
            dialogView.findViewById(R.id.button4).setVisibility(View.GONE);

        }

        // A null result means success; false means the request failed.
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Log.e("Train_number", trainNumber);
                List<Pair> data = new ArrayList<>();
                // Posted as pairs with mode value 2, the same way as the full list request.
                data.add(new Pair("train_num", trainNumber));
                data.add(new Pair("api_key", "api_key"));
                data.add(new Pair("app_version", "1.0"));

                TrainApiClient apiClient = new TrainApiClient(CancelledTrains.this);
                String url = getResources().getString(R.string.route);
                // Written on the background thread. The UI thread reads it after onPostExecute has
                // revealed the buttons.
                trainJson = apiClient.makeServiceCall(url, 2, data);
                Log.e("train_json", "" + trainJson);
                if (trainJson != null) {
                    try {
                        // Malformed JSON is only reported through trackException. That case still
                        // returns null, so the buttons still appear.
                        JSONObject jsonObj = new JSONObject(trainJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppController.getInstance().trackException(e);
                    }
                }
                Log.e("Async", "Started");
            } catch (Exception e) {
                // Any other exception, such as the request throwing, returns false. That keeps the
                // buttons hidden and shows a toast.
                AppController.getInstance().trackException(e);
                Log.e("Async", "Failed");
                return false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // dialogView is a field replaced on each row tap. A task whose dialog has since been
            // replaced leaves the newer dialog alone: tasks run one at a time, so that dialog's
            // own task writes trainJson after this one and then shows its buttons.
            if (dialogView.findViewById(R.id.train_num) != trainNumberView) {
                return;
            }
            // The dialog spinner is hidden on both outcomes.
            dialogView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
            if (aBoolean == null) {
                dialogView.findViewById(R.id.button2).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.button3).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.button4).setVisibility(View.VISIBLE);
                Log.e("Async", "List updated");
            } else {
                Toast.makeText(CancelledTrains.this, "Something went wrong", Toast.LENGTH_LONG).show();
                Log.e("Async", "List not updated");
            }
        }
    }
    /**
     * Same row building as loadFullCancelled, run from PartialTask on the background thread. It
     * fetches with mode value 1 and no pairs from a fixed address, and builds each row's validity
     * text from the entry's partial field. Failures are swallowed the same way.
     */
    private  void loadPartialCancelled()
    {
        trainList = new ArrayList<>();
        try {
            Log.d("request!", "starting");
            String trainCancelled = "http://trains.example/itc/v1/get_epc.php";
            TrainApiClient trainApiClient = new TrainApiClient(this);
            String json = trainApiClient.makeServiceCall(trainCancelled, 1, null);
            Log.d("cancelled_json!", json);

            if (json != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json);

                    if (jsonObj != null) {
                        trains = jsonObj.getJSONArray("trains");
                        // As in the full loader, this counts array entries before any row is read.
                        trainCount = trains.length();
                        // looping through All trains
                        for (int i = 0; i < trains.length(); i++) {
                            JSONObject c = trains.getJSONObject(i);
                            String train_num = c.getString("train_num");
                            String fs_code = c.getString("fs_code");
                            String ts_code = c.getString("ts_code");
                            String runs = c.getString("time");
                            String train_name = c.getString("train_name");
                            String fs_name = c.getString("fs_name");
                            String ts_name = c.getString("ts_name");
                            String dep_time = "";
                            String arr_time = "";
                            String duration = "";
                            // Example: a partial value X gives "Cancelled from X". An entry
                            // without partial throws and ends the loop at that entry.
                            String validity = "Cancelled from "+c.getString("partial");

                            // tmp hash map for single train
                            HashMap<String, String> train = new HashMap<>();

                            // adding each child node to HashMap key => value
                            train.put("train_num", train_num);
                            train.put("route", fs_code + "-" + ts_code);
                            train.put("train_name", train_name);
                            train.put("from_stn", fs_name);
                            train.put("to_stn", ts_name);
                            // Same "Dated : " prefix as the full list, so both lists format the
                            // time column alike.
                            train.put("run", "Dated : " + runs);
                            train.put("dep_time", dep_time);
                            train.put("arr_time", arr_time);
                            train.put("duration", duration);
                            train.put("validity", validity);

                            trainList.add(train);
                        }
                    }
                    Log.e("UpdateJson","Sucess");
                } catch (JSONException e) {
                    Log.e("UpdateJson","Failure1");
                }
            }
        } catch (Exception ex) {
            Log.e("UpdateJson","Failure2");
        }
    }
    /**
     * Same bindings and row dialog as showFullList, run from PartialTask.onPostExecute. The
     * heading text set by the task is the only visible difference.
     */
    private void showPartialList() {
        ListView listView = (ListView) findViewById(R.id.list);

        adapter = new SimpleAdapter(
                CancelledTrains.this, trainList,
                R.layout.single_cancel, new String[]{"train_num", "route", "train_name", "from_stn", "to_stn", "run", "dep_time", "arr_time", "validity"},
                new int[]{R.id.train_num, R.id.route, R.id.train_name, R.id.fscode, R.id.tscode, R.id.runs, R.id.fstime, R.id.tstime, R.id.valid});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Cleared before this tap's RouteTask fills it in.
                trainJson = null;
                connectionChecker = new ConnectionChecker(getApplicationContext());
                if (!connectionChecker.isConnected()) {
                    Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
                } else {
                    TextView train_num = (TextView) view.findViewById(R.id.train_num);
                    TextView train_name = (TextView) view.findViewById(R.id.train_name);
                    selectedTrainNum = train_num.getText().toString();
                    selectedTrainName = train_name.getText().toString();
                    LayoutInflater inflater = getLayoutInflater();
                    dialogView = inflater.inflate(R.layout.menu_dialog, null);

                    dialogBuilder = new AlertDialog.Builder(CancelledTrains.this);
                    dialogBuilder.setView(dialogView);
                    final TextView train_num_D = (TextView) dialogView.findViewById(R.id.train_num);
                    train_num_D.setText(selectedTrainNum);
                    TextView train_name_D = (TextView) dialogView.findViewById(R.id.train_name);
                    train_name_D.setText(selectedTrainName);
                    // As in showFullList, the train number must already be set on the dialog
                    // before the task is constructed.
                    new RouteTask().execute();

                    Button buttonAvail = (Button) dialogView.findViewById(R.id.button4);
                    Button buttonStatus1 = (Button) dialogView.findViewById(R.id.button2);
                    Button buttonStatus2 = (Button) dialogView.findViewById(R.id.button3);

                    buttonStatus1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            PackageManager pm = getPackageManager();
                            Intent RTS = pm.getLaunchIntentForPackage("com.sasyabook.runningtrainstatus");
                            if (RTS != null) {

                                double version=1.1;
                                try {
                                    version  = Double.valueOf(getPackageManager().getPackageInfo("com.sasyabook.runningtrainstatus", 0).versionName.trim());
                                    Log.d("ITS Version ", " "+version);
                                } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                                    e.printStackTrace();
                                }

                                if(version>6.1) {
                                    Log.d("ITS  ","opening");
                                    Intent intent=new Intent();
                                    intent.setClassName("com.sasyabook.runningtrainstatus", "com.sasyabook.runningtrainstatus.RTSWebVW");
                                    // Byte 4 for button2 and byte 1 for button3, matching the full
                                    // list's dialog.
                                    intent.putExtra("com.sasyabook.rts.RTS", (byte)4);
                                    intent.putExtra("com.sasyabook.rts.code", train_num_D.getText());
                                    intent.putExtra("RTS", (byte)4);
                                    intent.putExtra("code", train_num_D.getText());
                                    intent.putExtra("com.sasyabook.rts.Companion",true);
                                    startActivity(intent);
                                }
                                else {
                                    Intent i1=new Intent(Intent.ACTION_VIEW);
                                    i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i1.setData(Uri.parse("market://details?id=com.sasyabook.runningtrainstatus"));
                                    startActivity(i1);
                                    Toast.makeText(getApplicationContext(),"Please update Indian Train Status",Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Intent i1=new Intent(Intent.ACTION_VIEW);
                                i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i1.setData(Uri.parse("market://details?id=com.sasyabook.runningtrainstatus"));
                                startActivity(i1);

                                Toast.makeText(getApplicationContext(),"Please Install...",Toast.LENGTH_LONG).show();

                            }

                        }
                    });
                    buttonStatus2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            PackageManager pm = getPackageManager();
                            Intent RTS = pm.getLaunchIntentForPackage("com.sasyabook.runningtrainstatus");
                            if (RTS != null) {

                                double version=1.1;
                                try {
                                    version  = Double.valueOf(getPackageManager().getPackageInfo("com.sasyabook.runningtrainstatus", 0).versionName.trim());
                                    Log.d("ITS Version ", " "+version);
                                } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                                    e.printStackTrace();
                                }

                                if(version>6.1) {
                                    Log.d("ITS  ","opening");
                                    Intent intent=new Intent();
                                    intent.setClassName("com.sasyabook.runningtrainstatus", "com.sasyabook.runningtrainstatus.RTSWebVW");
                                    intent.putExtra("com.sasyabook.rts.RTS", (byte)1);
                                    intent.putExtra("com.sasyabook.rts.code", train_num_D.getText());
                                    intent.putExtra("RTS", (byte)1);
                                    intent.putExtra("code", train_num_D.getText());
                                    intent.putExtra("com.sasyabook.rts.Companion",true);
                                    startActivity(intent);
                                }
                                else {
                                   Intent i1=new Intent(Intent.ACTION_VIEW);
                                    i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i1.setData(Uri.parse("market://details?id=com.sasyabook.runningtrainstatus"));
                                    startActivity(i1);
                                    Toast.makeText(getApplicationContext(),"Please update Indian Train Status",Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Intent i1=new Intent(Intent.ACTION_VIEW);
                                i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i1.setData(Uri.parse("market://details?id=com.sasyabook.runningtrainstatus"));
                                startActivity(i1);

                                Toast.makeText(getApplicationContext(),"Please Install...",Toast.LENGTH_LONG).show();

                            }

                        }
                    });
                    // Passes the same number and trainJson as the full list's availability button.
                    buttonAvail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), AvailActivity.class);
                            intent.putExtra("train_num", train_num_D.getText());
                            intent.putExtra("train_json", trainJson);
                            startActivity(intent);

                        }
                    });
                    dialog = dialogBuilder.show();
                }
            }
        });

    }
    /**
     * Home-up finishes the activity. super is still called and its result returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onStart() {
        super.onStart();

    }
    @Override
    public void onStop() {
        super.onStop();

    }
    @Override
    public void onResume() {
        // Closes a row dialog left open when the user comes back to this screen, for example from
        // an activity the dialog started. On the first resume after onCreate, dialog is still
        // null.
        if(dialog!=null)
            dialog.cancel();
        super.onResume();
    }

    /**
     * Loads the fully cancelled list in the background and binds it on the UI thread.
     * doInBackground returns null for success, or false if loadFullCancelled throws, and
     * onPostExecute branches on that.
     */
    private class FullTask extends AsyncTask<Void,Void,Boolean>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset before the load, so the empty message shows when the load never sets a count.
            trainCount = 0;
            ((TextView)findViewById(R.id.message)).setText("Fetching Data...");
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            // Hides any earlier empty message while fetching.
            findViewById(R.id.msg).setVisibility(View.GONE);
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                loadFullCancelled();
                Log.e("doInBackground", "Success");
            } catch (Exception e) {
                AppController.getInstance().trackException(e);
                Log.e("doInBackground", "Failed");
                return false;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            if (aBoolean == null) {
                ((TextView) findViewById(R.id.message)).setText("Fully Cancelled Trains");
                showFullList();
                // trainCount is 0 when the response had no trains, no array, or no readable body.
                if (trainCount == 0) {
                    findViewById(R.id.msg).setVisibility(View.VISIBLE);
                }

            } else {
                Toast.makeText(CancelledTrains.this, "Something went wrong", Toast.LENGTH_LONG).show();
                Log.e("Async", "List not updated");
                ((TextView)findViewById(R.id.message)).setText("Something went wrong");
            }
            // Clearing indeterminate before hiding ends the spinner on both outcomes.
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
        }
    }
    /**
     * Same steps as FullTask, using the partial loader, the partial list binding and its own
     * heading.
     */
    private class PartialTask extends AsyncTask<Void,Void,Boolean>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset for the same reason as in FullTask, so the empty message reflects this load
            // only.
            trainCount = 0;
            ((TextView)findViewById(R.id.message)).setText("Fetching Data...");
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            findViewById(R.id.msg).setVisibility(View.GONE);
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                loadPartialCancelled();
                Log.e("doInBackground", "Success");
            } catch (Exception e) {
                AppController.getInstance().trackException(e);
                Log.e("doInBackground", "Failed");
                return false;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            if (aBoolean == null) {
                ((TextView) findViewById(R.id.message)).setText("Partially Cancelled Trains");
                showPartialList();
                if (trainCount == 0) {
                    findViewById(R.id.msg).setVisibility(View.VISIBLE);
                }

            } else {
                Toast.makeText(CancelledTrains.this, "Something went wrong", Toast.LENGTH_LONG).show();
                Log.e("Async", "List not updated");
                ((TextView)findViewById(R.id.message)).setText("Something went wrong");
            }
            // Spinner cleared on both outcomes, as in FullTask.
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
        }
    }
}
