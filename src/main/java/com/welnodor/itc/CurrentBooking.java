/*
 * Lets the user pick a station from a suggestion list, fetches the trains listed for it from a web
 * service, and shows them in a list whose rows open a per-train action dialog. A picked suggestion
 * is saved in shared preferences and offered as a one-tap recent button on the next launch.
 * BookingLoadTask runs loadTrains off the UI thread, which fills the shared trains list,
 * responseCode and errorMessage, and then displays them through showTrains on the UI thread.
 * Tapping a row builds a dialog and starts TrainRouteTask, which stores the train's raw route
 * reply in routeJson and reveals the dialog's buttons. Two buttons hand the train number to an
 * external app, or open its store page, and the third passes the number and routeJson to
 * AvailActivity.
 */
package com.welnodor.itc;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the station input's text watcher, but all three watcher callbacks are empty,
 * so typing alone never starts a search.
 */
public class CurrentBooking extends AppCompatActivity implements TextWatcher {

    /**
     * loadTrains takes the station code from the part of this input's text after the first hyphen.
     */
    private AutoCompleteTextView stationInput;
    /**
     * Shows the last saved suggestion text; hidden when nothing has been saved yet.
     */
    private Button recentButton;
    /**
     * One map per train, keyed by the same names showTrains binds; rebuilt by each loadTrains call
     * on the background thread and read on the UI thread only after that task finishes.
     */
    private ArrayList<HashMap<String, String>> trains;
    /**
     * Assigned in BookingLoadTask.onPreExecute, so onPostExecute relies on that pre-step having
     * run first.
     */
    private ProgressBar progressBar;
    /**
     * Outcome of the last station fetch: 200, 503 from the server, or the 500 default loadTrains
     * sets for every other case, including replies that are not JSON.
     */
    private int responseCode;
    /**
     * Shown whenever responseCode is not 200: the server's error text for 503, otherwise the
     * default busy message.
     */
    private String errorMessage;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Content view of the most recent row dialog; replaced on every row tap, and each
     * TrainRouteTask captures its train-number view at construction to tell whether its dialog is
     * still current.
     */
    private View dialogView;
    AlertDialog alertDialog;
    /**
     * trainNum and trainName come from the tapped row; routeJson holds the raw route reply for the
     * current dialog's train, or null until its task stores one.
     */
    String trainNum, trainName, routeJson;
    ConnectionChecker connectionDetector;
    ActionBar actionBar;
    /**
     * Preference file "liveStn" holding a single key, "stnkey", with the full text of the last
     * picked suggestion.
     */
    SharedPreferences preferences;

    /**
     * Sets up the pre-search state: recent section shown, list header, progress bar and message
     * hidden. The recent button stays visible only when a station has been saved before.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.current_booking);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        stationInput = (AutoCompleteTextView) findViewById(R.id.actv);
        recentButton = (Button) findViewById(R.id.rec1);
        findViewById(R.id.header1).setVisibility(View.GONE);
        findViewById(R.id.recent).setVisibility(View.VISIBLE);
        findViewById(R.id.progressBar1).setVisibility(View.GONE);
        findViewById(R.id.message).setVisibility(View.GONE);

        // Mode 0 is Context.MODE_PRIVATE.
        preferences = getSharedPreferences("liveStn", 0);
        if (preferences.contains("stnkey")) {
            recentButton.setText(preferences.getString("stnkey", ""));
        } else {
            findViewById(R.id.rec1).setVisibility(View.GONE);
        }
        stationInput.addTextChangedListener(this);
        // Suggestions come from this string array; picking one is the only path in onCreate that
        // starts a search.
        String[] stations = getResources().getStringArray(R.array.list_of_countries);
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, stations);
        stationInput.setAdapter(adapter);
        stationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View itemClicked,
                                    int position,
                                    long id) {
                // Saves the whole picked text before searching so the recent button offers it next
                // time; commit writes synchronously on the UI thread.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("stnkey", stationInput.getText().toString());
                editor.commit();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the results arrive.
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Log.d("pos ==!", (String) parent.getItemAtPosition(position));
                // A new task per pick, since an AsyncTask instance can be executed only once.
                new BookingLoadTask().execute();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Empties the station input; no search starts and the saved preference is left as it is.
     */
    public void clear_actv(View v) {
        stationInput.getText().clear();
    }

    /**
     * Reruns the search for the saved station by copying the recent button's text into the input,
     * where loadTrains parses it again.
     */
    public void get_sts(View v) {
        stationInput.setText(recentButton.getText().toString());
        // Turning focusability off drops the input's current focus; it is then made focusable
        // again for later typing.
        stationInput.setFocusableInTouchMode(false);
        stationInput.setFocusable(false);
        stationInput.setFocusableInTouchMode(true);
        stationInput.setFocusable(true);
        String status = recentButton.getText().toString();
        // The saved text is expected to contain a hyphen, since the piece at index 1 is read.
        String[] words1 = status.split("-");
        String name = words1[1].trim();
        new BookingLoadTask().execute();

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Network call, so it runs only on BookingLoadTask's background thread. It sends the station
     * code to the current-booking service and turns the JSON reply into rows in trains, setting
     * responseCode and errorMessage for onPostExecute to read.
     */
    public void loadTrains() {
        String email = null;

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Picks the first account whose name is an email address and whose type is com.google.
        Account[] accounts = AccountManager.get(getBaseContext()).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                if (account.type.equals("com.google")) {
                    email = account.name;
                    break;
                }
            }
        }
        AutoCompleteTextView autoCompView = (AutoCompleteTextView) findViewById(R.id.actv);
        String readInput = autoCompView.getText().toString();
        // CSTM is used whenever the input has no hyphen, for example when it is empty.
        String station = "CSTM";
        if (readInput.contains("-")) {
            // Example: "Some Station - ABC" splits into "Some Station " and " ABC", giving ABC;
            // with more hyphens only the second piece is used.
            String[] words1 = readInput.split("-");
            station = words1[1].trim();
        }
        // A fresh list on each call, so rows from an earlier search never mix in.
        trains = new ArrayList<HashMap<String, String>>();
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<String, String>("stn_code", station));
        params.add(new Pair<>("app_version", "1.0"));
        Log.d("request!", "starting");
        TrainApiClient api = new TrainApiClient(this);
        String requestUrl = getResources().getString(R.string.current);
        String response = api.makeServiceCall(requestUrl, 2, params);
        Log.e("Response: ", "> " + response);
        // Defaults set up front, so a reply that is not JSON, lacks response_code or carries any
        // status other than 200 or 503 ends as 500 with the busy message.
        responseCode = 500;
        errorMessage = "Railways Server is little busy. Please try after sometime";
        try {
            JSONObject jObj = new JSONObject(response);
            if (jObj != null) {
                int status = jObj.getInt("response_code");
                if (status == 200) {
                    responseCode = 200;
                    JSONArray trainsObj = jObj.getJSONArray("trains");
                    int trainLen = trainsObj.length();
                    // A JSONException on a later entry leaves the rows already added while
                    // responseCode is already 200, so a partial list is shown.
                    for (int i = 0; i < trainLen; i++) {
                        JSONObject train = trainsObj.getJSONObject(i);
                        String trainName = train.getString("train_name");
                        String trainNum = train.getString("train_num");
                        String to = train.getString("destination");
                        // Stored with the prefix so the row displays the phrase directly.
                        String dest = "Going To " + to;
                        String avail = train.getString("availability");
                        String departTime = train.getString("dep_time");
                        HashMap<String, String> map = new HashMap<>();
                        map.put("train_name", trainName);
                        map.put("train_num", trainNum);
                        map.put("destination", dest);
                        map.put("availability", avail);
                        map.put("dep_time", departTime);
                        trains.add(map);
                    }
                } else if (status == 503) {
                    responseCode = 503;
                    // The server's own error text replaces the default.
                    errorMessage = jObj.getString("error");
                }
            }
        } catch (JSONException e) {
            AppController.getInstance().trackException(e);
            e.printStackTrace();
        }
    }

    /**
     * Binds trains to the list on the UI thread; each key in the from-array fills the view id at
     * the same position, so dep_time lands in R.id.duration.
     */
    private void showTrains() {
        ListView lv = (ListView) findViewById(R.id.list);
        ListAdapter adapter = new SimpleAdapter(this, trains,
                R.layout.single_cb, new String[]{"train_num", "train_name", "destination", "availability", "dep_time"},
                new int[]{R.id.train_num, R.id.train_name, R.id.going_to, R.id.avail, R.id.duration});
        lv.setAdapter(adapter);
        // Row taps read the train number and name back from the row's own text views.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cleared first so a route stored for an earlier train is not kept for this one.
                routeJson = null;
                connectionDetector = new ConnectionChecker(
                        getApplicationContext());
                // Without a connection only a toast appears; no dialog or route task starts.
                if (!connectionDetector.isConnected()) {
                    Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();

                } else {
                    TextView trainNumView = (TextView) view.findViewById(R.id.train_num);
                    TextView trainNameView = (TextView) view.findViewById(R.id.train_name);
                    trainNum = trainNumView.getText().toString();
                    trainName = trainNameView.getText().toString();
                    LayoutInflater inflater = getLayoutInflater();
                    // Replaces dialogView before TrainRouteTask is constructed, because that
                    // task's field initializers read dialogView and take the train number from its
                    // train_num view.
                    dialogView = inflater.inflate(R.layout.menu_dialog, null);
                    dialogBuilder = new AlertDialog.Builder(CurrentBooking.this);
                    dialogBuilder.setView(dialogView);
                    final TextView trainNumberView = (TextView) dialogView.findViewById(R.id.train_num);
                    trainNumberView.setText(trainNum);
                    TextView trainNameView1 = (TextView) dialogView.findViewById(R.id.train_name);
                    trainNameView1.setText(trainName);
                    // Started before the dialog is shown; onPreExecute runs right away inside
                    // execute on this thread, hiding the three buttons until the route call
                    // succeeds.
                    new TrainRouteTask().execute();
                    // Buttons 2 and 3 run the same steps and differ only in the byte put under the
                    // RTS extras: 4 here, 1 for button3.
                    Button ittsBtn = (Button) dialogView.findViewById(R.id.button2);
                    ittsBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String packageName = "com.sasyabook.runningtrainstatus";
                            // This default stays when getPackageInfo fails or its version name is
                            // not a plain decimal, which sends the user to the store instead of
                            // opening the app.
                            double icsVersion = 1.1;
                            PackageManager pm = getPackageManager();
                            // A null launch intent means the package is not installed, which leads
                            // straight to the store page.
                            Intent i = pm.getLaunchIntentForPackage(packageName);
                            if (i != null) {
                                try {
                                    icsVersion = Double.valueOf(pm.getPackageInfo(packageName, 0).versionName.trim());
                                    Log.d("ITS Version ", " " + icsVersion);
                                } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                                    AppController.getInstance().trackException(e);
                                    e.printStackTrace();
                                }
                                // Example: a version name of "7.2" parses to 7.2 and opens the
                                // activity; "6.1", or "6.1.3", which fails to parse and keeps 1.1,
                                // goes to the store with an update toast.
                                if (icsVersion > 6.1) {
                                    Log.d("ITS  ", "opening");
                                    Intent intent = new Intent();
                                    // Each value is put under both a package-qualified key and a
                                    // short key, along with a Companion flag.
                                    intent.setClassName("com.sasyabook.runningtrainstatus", "com.sasyabook.runningtrainstatus.RTSWebVW");
                                    intent.putExtra("com.sasyabook.rts.RTS", (byte) 4);
                                    // getText yields the dialog view's CharSequence, so the extra
                                    // is stored as a CharSequence rather than a String.
                                    intent.putExtra("com.sasyabook.rts.code", trainNumberView.getText());
                                    intent.putExtra("RTS", (byte) 4);
                                    intent.putExtra("code", trainNumberView.getText());
                                    intent.putExtra("com.sasyabook.rts.Companion", true);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // FLAG_ACTIVITY_NEW_TASK opens the store page in its own task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setData(Uri.parse("market://details?id=com.sasyabook.runningtrainstatus"));
                                    startActivity(intent);
                                    Toast.makeText(getApplicationContext(), "Please update Indian Train Status", Toast.LENGTH_LONG).show();

                                }
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("market://details?id=com.sasyabook.runningtrainstatus"));
                                startActivity(intent);
                                Toast.makeText(getApplicationContext(), "Please Install...", Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                    Button ittsBtn2 = (Button) dialogView.findViewById(R.id.button3);
                    ittsBtn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String packageName = "com.sasyabook.runningtrainstatus";
                            double icsVersion = 1.1;
                            PackageManager pm = getPackageManager();
                            Intent i = pm.getLaunchIntentForPackage(packageName);
                            if (i != null) {
                                try {
                                    icsVersion = Double.valueOf(pm.getPackageInfo(packageName, 0).versionName.trim());
                                    Log.d("ITS Version ", " " + icsVersion);
                                } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                                    AppController.getInstance().trackException(e);
                                    e.printStackTrace();
                                }
                                if (icsVersion > 6.1) {
                                    Log.d("ITS  ", "opening");
                                    Intent intent = new Intent();
                                    intent.setClassName("com.sasyabook.runningtrainstatus", "com.sasyabook.runningtrainstatus.RTSWebVW");
                                    // Byte 1 is the only difference from the button2 handler.
                                    intent.putExtra("com.sasyabook.rts.RTS", (byte) 1);
                                    intent.putExtra("com.sasyabook.rts.code", trainNumberView.getText());
                                    intent.putExtra("RTS", (byte) 1);
                                    intent.putExtra("code", trainNumberView.getText());
                                    intent.putExtra("com.sasyabook.rts.Companion", true);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setData(Uri.parse("market://details?id=com.sasyabook.runningtrainstatus"));
                                    startActivity(intent);
                                    Toast.makeText(getApplicationContext(), "Please update Indian Train Status", Toast.LENGTH_LONG).show();

                                }
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("market://details?id=com.sasyabook.runningtrainstatus"));
                                startActivity(intent);
                                Toast.makeText(getApplicationContext(), "Please Install...", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    // Visible only after TrainRouteTask succeeds, so routeJson holds that task's
                    // raw reply, which may still be text that failed to parse.
                    Button availBtn = (Button) dialogView.findViewById(R.id.button4);
                    availBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent availIntent = new Intent(getApplicationContext(), AvailActivity.class);
                            availIntent.putExtra("train_num", trainNumberView.getText());
                            availIntent.putExtra("train_json", routeJson);
                            startActivity(availIntent);
                        }
                    });
                    alertDialog = dialogBuilder.show();


                }
            }
        });
    }


    /**
     * Runs one station search: it clears the list and shows a spinner in onPreExecute, calls
     * loadTrains in the background, and fills the list and message afterwards. The Boolean result
     * is used as a flag: null means loadTrains returned, false means it threw.
     */
    public class BookingLoadTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Looked up when the task is constructed, which happens on the UI thread in both places
         * that start it.
         */
        TextView messageView = (TextView) findViewById(R.id.message);


        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
            findViewById(R.id.message).setVisibility(View.INVISIBLE);
            messageView.setText("Fetching Data...");
            progressBar = (ProgressBar) findViewById(R.id.progressBar1);
            progressBar.setIndeterminate(true);
            ((ListView) findViewById(R.id.list)).setAdapter(null);

        }

        protected Boolean doInBackground(Void... params) {
            try {
                loadTrains();
                Log.e("Async", "Started");
                // null, not true, signals success; onPostExecute checks for null.
                return null;

            } catch (Exception e) {
                AppController.getInstance().trackException(e);
                Log.e("Async", "Failed");
                // Any exception thrown out of loadTrains ends here, and showTrains is then
                // skipped.
                return false;
            }

        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            // JSON errors are swallowed inside loadTrains, so they also take this branch, with
            // responseCode 500.
            if (result == null) {
                showTrains();
                if (responseCode == 200) {
                    messageView.setText("Current Booking");
                } else if (responseCode == 503) {
                    messageView.setText(errorMessage);
                } else {
                    messageView.setText(errorMessage);
                }
                Log.e("Async", "List updated");
            } else {
                messageView.setText("Something went wrong..Check internet and try again");
                Toast.makeText(CurrentBooking.this, "Something went wrong",
                        Toast.LENGTH_LONG).show();
                Log.e("Async", "List not updated");

            }
            // Both outcomes switch from the recent section to the results header.
            findViewById(R.id.recent).setVisibility(View.GONE);
            findViewById(R.id.header1).setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the route for the train shown in the dialog that is current at construction and
     * keeps the raw reply in routeJson for the availability button. Its field initializers read
     * dialogView, so it must be created after the dialog view is inflated and its train number
     * set.
     */
    public class TrainRouteTask extends AsyncTask<Void, Void, Boolean> {

        TextView trainNumView = (TextView) dialogView.findViewById(R.id.train_num);
        /**
         * Captured once, so the request uses the number set when this task's dialog was built.
         */
        String trainNumber = (String) trainNumView.getText();

        protected void onPreExecute() {
            super.onPreExecute();
            dialogView.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.button2).setVisibility(View.GONE);
            dialogView.findViewById(R.id.button3).setVisibility(View.GONE);
            dialogView.findViewById(R.id.button4).setVisibility(View.GONE);
        }

        protected Boolean doInBackground(Void... params) {
            try {
                Log.e("Train_number", trainNumber);
                List<Pair<String, String>> myParams = new ArrayList<>();
                myParams.add(new Pair<>("train_num", trainNumber));
                myParams.add(new Pair<>("api_key", "api_key"));
                myParams.add(new Pair<String, String>("app_version", "1.0"));
                TrainApiClient api = new TrainApiClient(CurrentBooking.this);
                String requestUrl = getResources().getString(
                        R.string.route);
                // Written from the background thread into the activity field that the availability
                // button reads.
                routeJson = api.makeServiceCall(requestUrl, 2, myParams);
                Log.e("Train Json", routeJson);
                if (routeJson != null) {
                    try {
                        // Parsed only as a check; the object is discarded and a failure is only
                        // reported, so the task still returns null and the buttons appear.
                        new JSONObject(routeJson);

                    } catch (JSONException e) {
                        AppController.getInstance().trackException(e);
                        e.printStackTrace();
                    }
                }
                Log.e("Async", "Started");
                return null;
            } catch (Exception e) {
                AppController.getInstance().trackException(e);
                Log.e("Async", "Failed");
                return false;
            }
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A task whose dialog has been replaced by a later row tap leaves the newer dialog
            // alone: tasks run one at a time, so that dialog's own task writes routeJson after
            // this one and then shows its buttons.
            if (dialogView.findViewById(R.id.train_num) != trainNumView) {
                return;
            }
            // Only the current dialog's spinner is stopped; on failure its buttons stay hidden and
            // a toast is the only sign.
            dialogView.findViewById(R.id.progressBar1).setVisibility(View.GONE);


            if (result == null) {
                dialogView.findViewById(R.id.button2).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.button3).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.button4).setVisibility(View.VISIBLE);
                Log.e("Async", "List updated");

            } else {
                Toast.makeText(CurrentBooking.this, "Something went wrong",
                        Toast.LENGTH_LONG).show();
                Log.e("Async", "List not updated");

            }
        }
    }

    /**
     * Like the other two watcher callbacks, does nothing, so text changes never trigger a search.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Back calls finish first, and the key event is still passed on to the superclass.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The action-bar up arrow, enabled in onCreate, closes this screen.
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

    /**
     * Like onStop below, only delegates to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
