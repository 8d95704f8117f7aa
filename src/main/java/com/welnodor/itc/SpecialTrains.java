/*
 * Shows a searchable list of special trains and, for a tapped train, a dialog of follow-up
 * actions. onCreate hides the search controls and starts TrainListTask; on a worker thread
 * loadTrains posts the first Google account address and the device's ANDROID_ID to a
 * string-resource URL and parses the reply into trains. On success setupList wraps a
 * TrainSearchAdapter in an AdListAdapter, and the search box filters that inner adapter. A row tap
 * inflates a fresh dialogView and starts RouteDetailsTask, which fills the shared trainJson and
 * then reveals three buttons: two open an external app or its store page, and one opens
 * AvailActivity with trainJson.
 */
package com.welnodor.itc;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialTrains extends AppCompatActivity {
    String trainNumber, trainName;
    /**
     * Allocated on each loadTrains call; no other code in this class reads or writes it.
     */
    private ArrayList<HashMap<String, String>> trainMaps;
    EditText searchInput;
    TextView filterStatus;
    ListView trainList;
    AlertDialog dialog;
    private TrainSearchAdapter trainAdapter;
    private View dialogView;
    private AlertDialog.Builder dialogBuilder;
    Context context = this;
    /**
     * Holds the "trains" array from the last parsed list response, replaced on each load.
     */
    private JSONArray trainsArray = null;
    ActionBar actionBar;
    ConnectionChecker connectionDetector;
    private List<TrainItem> trains;
    private ProgressBar progressBar;
    /**
     * Set to null on each row tap, then written by RouteDetailsTask on its worker thread and read
     * on the UI thread by the availability button, which appears only after that task succeeds.
     */
    String trainJson;
    Button clearButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_trains);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // The spinner, the header, the search box and the clear button start hidden; onPostExecute
        // shows the last three only when the list loaded, so the text watcher cannot fire before
        // trainAdapter exists.
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.header1).setVisibility(View.GONE);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        trainList = (ListView) findViewById(R.id.listView);

        trains = new ArrayList<TrainItem>();
        searchInput = (EditText) findViewById(R.id.inputSearch);
        searchInput.setVisibility(View.GONE);


        filterStatus=(TextView)findViewById(R.id.textView2);
        clearButton = (Button) findViewById(R.id.button1);
        clearButton.setVisibility(View.GONE);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                // When user changed the Text
                trainAdapter.getFilter().filter(cs);
                // For input "12" the status reads Showing results for "12"; clearing the box takes
                // the other branch and shows the no-filter text.
                String StatusText = "Showing results for \""+cs.toString()+"\"";
                if(cs.toString().equals("")){
                    filterStatus.setText("(No Filter applied)");
                }
                else {
                    filterStatus.setText(StatusText);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });


        // Runs once per activity instance, so recreating the activity fetches the list again.
        new TrainListTask().execute();

    }

    /**
     * Takes a View and returns void, the form a layout's android:onClick handler needs. Clearing
     * the text fires onTextChanged with an empty sequence, which resets both the filter and the
     * status line.
     */
    public void clear_actv(View view){
        EditText inputSearch = (EditText) findViewById(R.id.inputSearch);
        inputSearch.getText().clear();
    }

    /**
     * Runs on TrainListTask's worker thread and only appends to trains; setupList reads the list
     * after the task ends. A network or other unchecked exception thrown here propagates to
     * doInBackground and marks the load as failed.
     */
    private void loadTrains(){
        trainMaps = new ArrayList<HashMap<String, String>>();
        String email = null;
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(getBaseContext()).getAccounts();
        // Picks the first account whose name matches the email pattern and whose type is
        // "com.google"; break stops at that first match. If none qualifies, email stays null and
        // is still sent as a parameter.
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                if(account.type.equals("com.google")) {
                    email = account.name;
                    break;
                }
            }
        }
        Log.e("json", "test");
        String androidId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("email", email));
        params.add(new Pair<String, String>("androidID", androidId));
        // The call's URL comes from the "special" string resource and the parameters travel as
        // name/value pairs.
        String json = new TrainApiClient(SpecialTrains.this).makeServiceCall(this.getResources().getString(R.string.special), 2, params);
        Log.e("json", json);
        if (json != null) {
            try {
                // A missing key makes getString throw JSONException, which ends the loop; trains
                // parsed before it stay in the list and, since the exception is caught here, the
                // task still reports success.
                JSONObject jsonObj = new JSONObject(json);
                trainsArray = jsonObj.getJSONArray("trains");
                for (int i = 0; i < trainsArray.length(); i++) {
                    JSONObject t = trainsArray.getJSONObject(i);
                    TrainItem train = new TrainItem();
                    train.setTrainNum(t.getString("train_num"));
                    train.setTrainName(t.getString("train_name"));
                    // Route joins the two station fields with a hyphen: from "A" and to "B" give
                    // "A-B".
                    train.setRoute(t.getString("from_stn") + "-" + t.getString("to_stn"));
                    train.setFromCode(t.getString("fsname"));
                    train.setToCode(t.getString("tsname"));
                    train.setFromTime(t.getString("dep_time"));
                    train.setToTime(t.getString("arr_time"));
                    train.setRuns("Runs : " + t.getString("run"));
                    train.setDuration(t.getString("duration"));
                    // Stored as a ready-made sentence, for example "Valid from X to Y", so the
                    // adapter needs no formatting.
                    train.setValid("Valid from " + t.getString("valid_from") + " to " + t.getString("valid_to"));
                    trains.add(train);
                }
            } catch (JSONException e) {
                AppController.getInstance().trackException(e);
                e.printStackTrace();
            }
        }
    }

    private void setupList() {
        // The filter is applied to this inner adapter, and the list shows its rows through the
        // AdListAdapter wrapper.
        trainAdapter = new TrainSearchAdapter(SpecialTrains.this, trains);
        AdListAdapter adapter = new AdListAdapter(this, trainAdapter);
        trainList.setAdapter(adapter);
        trainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Reads the train number and name from the tapped row's own TextViews, so no position
            // has to be mapped through the wrapping adapter or the current filter.
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                trainJson = null;
                // Connectivity is checked at tap time; without a connection no dialog opens and no
                // request is made.
                connectionDetector = new ConnectionChecker(getApplicationContext());
                if (!connectionDetector.isConnected()) {
                    Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
                } else {
                    TextView train_num = (TextView) view.findViewById(R.id.train_num);
                    TextView train_name = (TextView) view.findViewById(R.id.train_name);
                    trainNumber = train_num.getText().toString();
                    trainName = train_name.getText().toString();


                    LayoutInflater inflater = getLayoutInflater();
                    // Each tap inflates a new dialog view and overwrites dialogView, which
                    // RouteDetailsTask compares against to tell whether its dialog is still the
                    // current one.
                    dialogView = inflater.inflate(R.layout.menu_dialog, null);
                    dialogBuilder = new AlertDialog.Builder(SpecialTrains.this);
                    dialogBuilder.setView(dialogView);

                    final TextView Text_Num = (TextView) dialogView.findViewById(R.id.train_num);
                    Text_Num.setText(trainNumber);
                    TextView Text_Name = (TextView) dialogView.findViewById(R.id.train_name);
                    Text_Name.setText(trainName);
                    // execute() runs onPreExecute at once on this thread, so the three buttons are
                    // hidden before the dialog is shown further down.
                    new RouteDetailsTask().execute();

                    Button its = (Button) dialogView.findViewById(R.id.button2);
                    its.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getLaunchIntentForPackage returns null when the package is missing
                            // or has no launcher activity, which sends the click to the install
                            // branch.
                            if (getPackageManager().
                                    getLaunchIntentForPackage("com.sasyabook.runningtrainstatus")
                                    != null)
                            {
                                // Starts at 1.1, which is not above 6.1. If the package lookup
                                // fails or its version name does not parse as a decimal, the
                                // click falls through to the store-page branch.
                                double vname1 = 1.1;
                                try {
                                    String vname = getPackageManager().getPackageInfo("com.sasyabook.runningtrainstatus", 0).versionName.trim();
                                    vname1 = Double.valueOf(vname);
                                    Log.d("ITS Version "," "+vname1);
                                } catch (PackageManager.NameNotFoundException | RuntimeException ex) {
                                    AppController.getInstance().trackException(ex);
                                    ex.printStackTrace();
                                }
                                // Versions compare as doubles: "6.2" becomes 6.2 and opens the
                                // app, while "6.10" parses as 6.1, is not above 6.1, and opens the
                                // store page.
                                if(vname1>6.1) {
                                    Log.d("ITS  ","opening");
                                    Intent LaunchIntent = new Intent();

                                    // Targets one explicit activity and puts the mode byte and
                                    // train number under both prefixed and plain keys; this button
                                    // uses mode 4, the route button below uses mode 1.
                                    LaunchIntent.setClassName("com.sasyabook.runningtrainstatus", "com.sasyabook.runningtrainstatus.RTSWebVW");
                                    LaunchIntent.putExtra("com.sasyabook.rts.RTS", (byte) 4);
                                    LaunchIntent.putExtra("com.sasyabook.rts.code", Text_Num.getText());
                                    LaunchIntent.putExtra("RTS", (byte) 4);
                                    LaunchIntent.putExtra("code",Text_Num.getText());
                                    LaunchIntent.putExtra("com.sasyabook.rts.Companion",true);
                                    startActivity(LaunchIntent);
                                }
                                else
                                {
                                    Intent LaunchIntent = new Intent(Intent.ACTION_VIEW);
                                    // NEW_TASK starts the store page in its own task.
                                    LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    LaunchIntent.setData(Uri.parse("market://details?id=com.sasyabook.runningtrainstatus"));
                                    startActivity(LaunchIntent);
                                    Toast.makeText(getApplicationContext(), "Please update Indian Train Status", Toast.LENGTH_LONG).show();
                                }
                            }
                            else
                            {
                                Intent LaunchIntent = new Intent(Intent.ACTION_VIEW);
                                LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                LaunchIntent.setData(Uri.parse("market://details?id=com.sasyabook.runningtrainstatus"));
                                startActivity(LaunchIntent);
                                Toast.makeText(getApplicationContext(), "Please Install...", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    // Follows the same version check and store fallback as the button above; the
                    // only difference is mode byte 1 in the extras.
                    Button rts = (Button) dialogView.findViewById(R.id.button3);
                    rts.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getPackageManager().
                                    getLaunchIntentForPackage("com.sasyabook.runningtrainstatus")
                                    != null)
                            {
                                // Same default as the other handler: a failed lookup or parse
                                // stays at 1.1 and leads to the update prompt.
                                double vname1 = 1.1;
                                try {
                                        String vname = getPackageManager().getPackageInfo("com.sasyabook.runningtrainstatus", 0).versionName.trim();
                                        vname1 = Double.valueOf(vname);
                                        Log.d("ITS Version "," "+vname1);
                                } catch (PackageManager.NameNotFoundException | RuntimeException ex) {
                                        AppController.getInstance().trackException(ex);
                                        ex.printStackTrace();
                                    }
                                if(vname1>6.1) {
                                    Log.d("ITS  ","opening");
                                    Intent LaunchIntent = new Intent();

                                    LaunchIntent.setClassName("com.sasyabook.runningtrainstatus", "com.sasyabook.runningtrainstatus.RTSWebVW");
                                    LaunchIntent.putExtra("com.sasyabook.rts.RTS", (byte) 1);
                                    LaunchIntent.putExtra("com.sasyabook.rts.code", Text_Num.getText());
                                    LaunchIntent.putExtra("RTS", (byte) 1);
                                    LaunchIntent.putExtra("code",Text_Num.getText());
                                    LaunchIntent.putExtra("com.sasyabook.rts.Companion",true);
                                    startActivity(LaunchIntent);
                                }
                                else
                                {
                                    Intent LaunchIntent = new Intent(Intent.ACTION_VIEW);
                                    LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    LaunchIntent.setData(Uri.parse("market://details?id=com.sasyabook.runningtrainstatus"));
                                    startActivity(LaunchIntent);
                                    Toast.makeText(getApplicationContext(), "Please update Indian Train Status", Toast.LENGTH_LONG).show();
                                }
                            }
                            else
                            {
                                Intent LaunchIntent = new Intent(Intent.ACTION_VIEW);
                                LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                LaunchIntent.setData(Uri.parse("market://details?id=com.sasyabook.runningtrainstatus"));
                                startActivity(LaunchIntent);
                                Toast.makeText(getApplicationContext(), "Please Install...", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    Button avail = (Button) dialogView.findViewById(R.id.button4);
                    avail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                    // The train number is passed as the dialog's CharSequence,
                                    // together with the route JSON fetched for this dialog.
                                    Intent i = new Intent(getApplicationContext(), AvailActivity.class);
                                    i.putExtra("train_num", Text_Num.getText());
                                    i.putExtra("train_json", trainJson);
                                    startActivity(i);
                                }
                    });


                    // show() builds and displays the dialog; the reference is kept so onResume can
                    // cancel it.
                    dialog = dialogBuilder.show();

                }
            }
        });
    }
    @Override
    public void onResume(){
        // On each return to this screen, for example from the external app, the store or
        // AvailActivity, any action dialog left open is cancelled. On the first resume dialog is
        // still null.
        if(dialog!=null){
            dialog.cancel();
        }
        super.onResume();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // CLEAR_TOP finishes the activities above an existing MainActivity in the back
                // stack instead of stacking a new copy on top. The superclass call still runs for
                // every item.
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Its Boolean result means failure: false after loadTrains returns normally, true when it
     * throws.
     */
    private class TrainListTask extends AsyncTask<Void, Void, Boolean> {


        // can use UI thread here
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result;
            try {
                loadTrains();
                result = false;
                Log.e("Async", "Started");


            } catch (Exception e) {
                result = true;
                AppController.getInstance().trackException(e);
                Log.e("Async", "Failed");
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean failed) {
            super.onPostExecute(failed);
            // The title is set whether or not the load succeeded.
            actionBar.setTitle("Special Trains ");

            if (!failed) {
                searchInput.setVisibility(View.VISIBLE);
                findViewById(R.id.header1).setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.VISIBLE);
                // setupList runs only here, after the worker thread has finished filling trains,
                // so the adapter never sees the list while it is still being appended to.
                setupList();

                Log.e("Async", "List updated");
            } else {
                Toast.makeText(SpecialTrains.this, "Something went wrong", Toast.LENGTH_LONG).show();
                Log.e("Async", "List not updated");
            }
            // The spinner is stopped and hidden in both outcomes.
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);

        }
    }

    private class RouteDetailsTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Field initializers run when the task is constructed in the click handler on the UI
         * thread, so they capture the train-number view of the dialog just inflated. onPostExecute
         * compares this view against the current dialogView.
         */
        TextView trainNumView = (TextView) dialogView.findViewById(R.id.train_num);
        String trainNum = trainNumView.getText().toString();

        // can use UI thread here
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the actions until the route data is in, so the availability button cannot send
            // a stale or missing trainJson.
            dialogView.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.button2).setVisibility(View.GONE);
            dialogView.findViewById(R.id.button3).setVisibility(View.GONE);
            dialogView.findViewById(R.id.button4).setVisibility(View.GONE);
        }

        // automatically done on worker thread (separate from UI thread)
        // a null result means success, false means failure
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result;
            try {
                List<Pair<String, String>> params_list = new ArrayList<Pair<String, String>>();
                // The request carries the train number read from the dialog plus fixed api_key and
                // app_version values.
                params_list.add(new Pair<String, String>("train_num", trainNum));
                params_list.add(new Pair<String, String>("api_key", "api_key"));
                params_list.add(new Pair<String, String>("app_version","1.0"));
                TrainApiClient apiClient = new TrainApiClient(SpecialTrains.this);
                String url = getResources().getString(R.string.route);
                     // Writes the shared field from the worker thread; the availability click
                     // reads it later on the UI thread.
                     trainJson = apiClient.makeServiceCall(url, 2, params_list);
                     Log.e("train_json", "" + trainJson);
                     if (trainJson != null) {
                         try {
                             // The parse only checks that the reply is a JSON object; the object
                             // itself is discarded.
                             JSONObject json = new JSONObject(trainJson);
                             result = null;
                         } catch (final JSONException e) {
                             AppController.getInstance().trackException(e);
                             // A reply that is not valid JSON yields false, which leads to the
                             // error toast with the buttons left hidden.
                             result = false;
                         }
                     } else {
                         result = null;
                         Log.e("Async", "Started");
                     }

            } catch (Exception e) {
                // Any other exception, such as one from the network call, also yields false.
                result = false;
                AppController.getInstance().trackException(e);
                Log.e("Async", "Failed");
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean failed) {
            super.onPostExecute(failed);
            // A task whose dialog has been replaced by a later row tap leaves the newer dialog
            // alone: tasks run one at a time, so that dialog's own task writes trainJson after
            // this one and then shows its buttons.
            if (dialogView.findViewById(R.id.train_num) != trainNumView) {
                return;
            }
            dialogView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
            // On failure the dialog stays open with only the number and name, and the spinner is
            // gone.
            if (failed==null) {

                dialogView.findViewById(R.id.button2).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.button3).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.button4).setVisibility(View.VISIBLE);


                Log.e("Async", "List updated");
            } else {
                Toast.makeText(SpecialTrains.this, "Something went wrong", Toast.LENGTH_LONG).show();
                Log.e("Async", "List not updated");
            }

        }
    }


    /**
     * Does nothing beyond the superclass calls; no task or dialog is started or stopped here.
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
