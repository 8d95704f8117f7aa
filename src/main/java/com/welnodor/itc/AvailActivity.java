/*
 * Shows one train's stations, travel classes and quotas in spinners built from JSON passed in the
 * launching Intent, lets the user pick a date, and on a button press runs a background task that
 * sends those choices to a remote service and lists the per-date availability it returns. onCreate
 * fills the spinners in a fixed order, because parseTrainJson sets classesCsv and
 * populateClassSpinner reads it. AvailabilityTask calls fetchAvailability off the UI thread. That
 * method writes resultCode, errorMessage, the class codes and the availabilities list into
 * activity fields, which showResult then reads back on the UI thread. A banner ad is loaded
 * alongside and follows the activity's pause, resume and destroy calls.
 */
package com.welnodor.itc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailActivity extends AppCompatActivity implements OnClickListener {
    /**
     * year, month and day hold the date at creation and seed the DatePickerDialog; month is
     * zero-based as Calendar returns it, so January is 0.
     */
    private int year;
    private int month;
    private int day;
    private Spinner fromSpinner;
    private Spinner toSpinner;
    private Spinner classSpinner;

    private Spinner quotaSpinner;
    private EditText dateInput;
    private Calendar calendar;
    /**
     * Holds the "route" array of the Intent JSON; each element gives one stop's stn_code and
     * stn_name.
     */
    private JSONArray route = null;
    private JSONArray stationArray = null;
    private JSONArray availabilityArray = null;
    /**
     * Taken from the "trainBw" extra; when true, spinner preselection uses station names from the
     * Intent and the subtitle uses the "runDays" extra instead of the JSON's days.
     */
    private boolean isBetweenStations;
    ListView listView;
    ConnectionChecker connectionDetector;
    ActionBar actionBar;
    ViewPager viewPager;
    SlidingTabLayout tabLayout;
    private LinearLayout adContainer;
    private AdView adView;
    /**
     * Set on the first successful ad load so the same AdView is never added to the container
     * twice.
     */
    private boolean adAdded;
    private AvailabilityTask availTask;
    private AvailabilityAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Cleared and refilled by fetchAvailability on the background thread, then handed as the same
     * list object to AvailabilityAdapter by showAvailability.
     */
    private List<Availability> availabilities;
    private ArrayList<HashMap<String, String>> classList;
    private ArrayList<HashMap<String, String>> availabilityRows;
    private ArrayList<HashMap<String, String>> pathList;
    private String trainNumber;
    private String trainName;
    private String fromCode;
    private String toCode;
    private String quota;
    private String runDays;
    /**
     * class1Code and class2Code head the two result columns; class2Code is "-" when the response
     * reports only one class.
     */
    private String class1Code;
    private String class2Code;
    private int classCount;
    private String errorMessage;
    /**
     * Set by fetchAvailability to 200, 503 or 500; showResult branches on it only when the task
     * finished without an exception.
     */
    private int resultCode;
    /**
     * Colon-separated class codes from the Intent JSON; it is "" when the JSON's classes is null,
     * and it stays null if parsing never reached the 200 case.
     */
    private String classesCsv;
    private String intentRunDays;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avail_layout);
        actionBar = getSupportActionBar();
        // Enables the up arrow, whose android.R.id.home press is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The status message stays hidden until a fetch starts in onPreExecute.
        findViewById(R.id.message).setVisibility(View.GONE);

        dateInput = (EditText) findViewById(R.id.date);

        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        listView = (ListView) findViewById(R.id.list);
        // The AdView is built in code and only added to the layout after an ad has loaded, so no
        // empty banner space shows before that.
        adView = new AdView(this);

        //set the AdUnit ID
        String adUnitId = new Random().nextFloat() < .25f ? "ca-app-pub-0000000000000000/0000000000" : "ca-app-pub-0000000000000000/1111111111";
        // nextFloat is uniform over [0, 1), so about one in four activity starts uses the first ad
        // unit ID and the rest use the second.
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.SMART_BANNER);

        //Listen for Ad loads
        adContainer = (LinearLayout) findViewById(R.id.adcontainer);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // this step should happen only once or else multiple banners will be added.
                if (!adAdded) {
                    adContainer.addView(adView);
                    adAdded = true;
                }
            }
        });

        // Load an ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        // The emulator is registered as a test device, so requests from it are served test ads.
        adView.loadAd(adRequest);

        calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);

        // Pads month and day to two digits for the dd-MM-yyyy text; for example, month index 2 and
        // day 7 give "07-03-" followed by the year.
        String monthToDisplay = "" + (month + 1);
        String dayToDisplay = "" + day;
        if ((month + 1) < 10) {
            monthToDisplay = "0" + (month + 1);
        }
        if (day < 10) {
            dayToDisplay = "0" + day;
        }

        dateInput.setText(dayToDisplay + "-" + monthToDisplay + "-" + year);
        // Tapping the date field goes to this activity's onClick, which opens the date picker.
        dateInput.setOnClickListener(this);
        fromSpinner = (Spinner) findViewById(R.id.from_list);
        toSpinner = (Spinner) findViewById(R.id.to_list);
        classSpinner = (Spinner) findViewById(R.id.class_list);
        quotaSpinner = (Spinner) findViewById(R.id.quota_list);
        availabilities = new ArrayList<>();
        // The progress bar is hidden until AvailabilityTask's onPreExecute shows it.
        findViewById(R.id.progressBar1).setVisibility(View.GONE);
        // Order matters: parseTrainJson must run first because populateClassSpinner reads the
        // classesCsv it sets. If no JSON arrived or its code was not 200, classesCsv is still null
        // and the default class list is used.
        parseTrainJson();
        populateQuotaSpinner();
        populateClassSpinner();

        Button btnSts = (Button) findViewById(R.id.btnSts);
        btnSts.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked on every press, and no task is started while offline.
                connectionDetector = new ConnectionChecker(getApplicationContext());
                if (!connectionDetector.isConnected()) {
                    Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
                } else {
                    // A fresh task is made per press because an AsyncTask instance can only be
                    // executed once; onPreExecute makes the button unclickable until the result is
                    // shown.
                    availTask = new AvailabilityTask();
                    availTask.execute();
                }

            }
        });
    }

    /**
     * Fixed quota list; the code is what fetchAvailability sends as the "quota" parameter, and the
     * first entry is the spinner's default selection.
     */
    private void populateQuotaSpinner() {
        List<SelectionItem> quotaList = new ArrayList<SelectionItem>();
        quotaList.add(new SelectionItem("GN", "GENERAL"));
        quotaList.add(new SelectionItem("CK", "TATKAL"));
        quotaList.add(new SelectionItem("PT", "PREMIUM TATKAL"));
        quotaList.add(new SelectionItem("LD", "LADIES"));
        quotaList.add(new SelectionItem("SS", "LOWER BERTH"));
        quotaList.add(new SelectionItem("HP", "HANDICAPPED"));

        ArrayAdapter<SelectionItem> quotaAdapter = new ArrayAdapter<SelectionItem>(this,
                android.R.layout.simple_spinner_item, quotaList);
        quotaAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// attaching data adapter to spinner
        quotaSpinner.setAdapter(quotaAdapter);
    }

    /**
     * Runs on the UI thread from onCreate, so its runOnUiThread blocks execute at once, in order.
     */
    private void parseTrainJson() {
        pathList = new ArrayList<HashMap<String, String>>();
        classList = new ArrayList<HashMap<String, String>>();

        Intent intent = getIntent();
        final String trainJson = intent.getStringExtra("train_json");

        // Missing extras give false, so the route endpoints are preselected instead of named
        // stations.
        isBetweenStations = intent.getBooleanExtra("trainBw", false);
        String fromStn = null;
        String toStn = null;
        // fromStn and toStn are only read, and only compared in the loop below, when the
        // between-stations flag is set.
        if (isBetweenStations) {

            fromStn = intent.getStringExtra("selectedFromStn");
            intentRunDays = intent.getStringExtra("runDays");
            toStn = intent.getStringExtra("selectedToStn");
            Log.d("From To", fromStn + " - " + toStn);
        }
        Log.d("sch_json", String.valueOf(trainJson));
        // With no JSON nothing is filled, and the station spinners get no adapter.
        if (trainJson != null) {
            try {
                JSONObject jObj = new JSONObject(trainJson);

                if (jObj != null) {
                    int responseCode = jObj.getInt("response_code");
                    Log.e("Response code", Integer.toString(responseCode));

                    // The response_code picks the outcome: 200 fills everything, 1 shows the
                    // server's msg, 503 reports an invalid train number, and any other code shows
                    // a generic error in the train number view.
                    switch (responseCode) {
                        case 200:

                            trainNumber = jObj.getString("train_num");
                            trainName = jObj.getString("train_name");
                            runDays = jObj.getString("days");
                            // isNull is true both for a missing key and for JSON null, and both
                            // leave classesCsv empty so the default class list is used.
                            if (!jObj.isNull("classes")) {
                                classesCsv = jObj.getString("classes");
                            } else {
                                classesCsv = "";
                            }
                            Log.d("all_classes", classesCsv);
                            // The value is discarded, but getString throws JSONException when
                            // "type" is absent, which ends parsing before the spinners are filled.
                            jObj.getString("type");
                            route = jObj.getJSONArray("route");
                            JSONObject arrObj;
                            // Index of the last stop, used as the default destination when no
                            // station names were passed.
                            int total = route.length() - 1;
                            int fromViewPosition = 0;
                            int toViewPosition = 0;
                            List<SelectionItem> stationList = new ArrayList<SelectionItem>();
                            for (int j = 0; j < route.length(); j++) {
                                arrObj = route.getJSONObject(j);
                                String code = arrObj.getString("stn_code");
                                // Builds the label in the same form as the Intent's station
                                // strings: "Junction" is removed and the code is appended in
                                // parentheses. For example, name "Foo Junction" with code "FJ"
                                // gives "Foo  (FJ)", with two spaces.
                                String name = arrObj
                                        .getString("stn_name")
                                        .replace("Junction", "")
                                        + " ("
                                        + arrObj.getString("stn_code") + ")";
                                if (isBetweenStations) {
                                    // Matching is exact on the built label; with no match the
                                    // position stays 0, and if several stops match, the last one
                                    // wins.
                                    if (fromStn.equals(name)) {
                                        Log.d("pass 1", "Pos " + j + " " + name + "--" + fromStn);
                                        fromViewPosition = j;

                                    }
                                    if (toStn.equals(name)) {
                                        Log.d("pass 2", "Pos " + j + " " + name + "--" + toStn);
                                        toViewPosition = j;
                                    }

                                }
                                stationList.add(new SelectionItem(code, name));
                            }
                            // Fills the header views and the action bar title; the subtitle comes
                            // from the Intent in between-stations mode and from the JSON
                            // otherwise.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    TextView tv = (TextView) findViewById(R.id.train_num);
                                    tv.setText(trainNumber);
                                    // runDays is overwritten with its display form, for example
                                    // "Daily" becomes "Runs Daily" and anything else gets the
                                    // "Runs on : " prefix.
                                    if (runDays.equals("Daily")) {
                                        runDays = "Runs " + runDays;
                                    } else {
                                        runDays = "Runs on : " + runDays;
                                    }
                                    Log.d("Runnable", "Train Num " + trainNumber);
                                    tv = (TextView) findViewById(R.id.train_name);
                                    tv.setText(trainName);
                                    Log.d("Runnable", "Train Name " + trainName);
                                    actionBar.setTitle(trainNumber + " " + trainName);
                                    if (isBetweenStations)
                                        actionBar.setSubtitle(intentRunDays);
                                    else
                                        actionBar.setSubtitle(runDays);
                                }

                            });

                            // from_list and to_list population.
                            ArrayAdapter<SelectionItem> adapter = new ArrayAdapter<SelectionItem>(this,
                                    android.R.layout.simple_spinner_item, stationList);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// attaching data adapter to spinner
                            fromSpinner.setAdapter(adapter);
                            // Both spinners share one adapter and so show the same station list.
                            toSpinner.setAdapter(adapter);
                            if (isBetweenStations) {
                                fromSpinner.setSelection(fromViewPosition);
                                toSpinner.setSelection(toViewPosition);
                            } else {
                                fromSpinner.setSelection(0);
                                toSpinner.setSelection(total);
                            }


                            break;

                        // Code 1 carries a server message, which replaces the train number text.
                        case 1:
                            final String msg = jObj.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TextView tv;
                                    findViewById(R.id.train_num).setVisibility(View.VISIBLE);
                                    tv = (TextView) findViewById(R.id.train_num);
                                    tv.setText(msg);
                                }
                            });
                            break;
                        case 503:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TextView tv;
                                    findViewById(R.id.train_num).setVisibility(View.VISIBLE);
                                    tv = (TextView) findViewById(R.id.train_num);
                                    tv.setText("Invalid train number.");
                                }
                            });
                            break;
                        default:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TextView tv;
                                    findViewById(R.id.train_num).setVisibility(View.VISIBLE);
                                    tv = (TextView) findViewById(R.id.train_num);
                                    tv.setText("Something went wrong");
                                }
                            });
                            break;
                    }

                }
            } catch (JSONException e) {
                // On a JSON error the fields keep whatever was set before the failing key; only
                // the stack trace is printed.
                e.printStackTrace();
            }
        } else {
            Log.e("JSON Data", "Didn't receive any data from server!");
        }
    }

    /**
     * Splits classesCsv on ":"; for example "SL:3A:2A" gives three entries, labelled CLASS-SL,
     * CLASS-3A and CLASS-2A, and a null or empty value gives the eight default classes.
     */
    private void populateClassSpinner() {

        List<SelectionItem> classList = new ArrayList<SelectionItem>();
        if (classesCsv == null || classesCsv.isEmpty()) {
            classList.add(new SelectionItem("SL", "CLASS-SL"));
            classList.add(new SelectionItem("3A", "CLASS-3A"));
            classList.add(new SelectionItem("2A", "CLASS-2A"));
            classList.add(new SelectionItem("1A", "CLASS-1A"));
            classList.add(new SelectionItem("CC", "CLASS-CC"));
            classList.add(new SelectionItem("FC", "CLASS-FC"));
            classList.add(new SelectionItem("3E", "CLASS-3E"));
            classList.add(new SelectionItem("2S", "CLASS-2S"));
        } else {
            String[] classes = classesCsv.split(":");

            for (int i = 0; i < classes.length; i++) {
                classList.add(new SelectionItem(classes[i], "CLASS-" + classes[i]));
            }
        }
        ArrayAdapter<SelectionItem> classAdapter = new ArrayAdapter<SelectionItem>(this,
                android.R.layout.simple_spinner_item, classList);
        classAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// attaching data adapter to spinner
        classSpinner.setAdapter(classAdapter);
    }

    /**
     * Retrieves the response for the search made and parses the results into a
     * list
     */
    public void fetchAvailability() {
        // Called from doInBackground, so it runs off the UI thread; clearing first keeps rows from
        // an earlier search out of the new result.
        availabilities.clear();
        TextView trainNumberTv = (TextView) findViewById(R.id.train_num);
        // The train number is read from the displayed TextView, and this local hides the field of
        // the same name.
        String trainNumber = trainNumberTv.getText().toString();
        fromCode = ((SelectionItem) fromSpinner.getSelectedItem()).getCode();
        toCode = ((SelectionItem) toSpinner.getSelectedItem()).getCode();
        String travelClass = ((SelectionItem) classSpinner.getSelectedItem()).getCode();
        quota = ((SelectionItem) quotaSpinner.getSelectedItem()).getCode();
        EditText dateText = (EditText) findViewById(R.id.date);
        String travelDate = dateText.getText().toString();
        availabilityRows = new ArrayList<HashMap<String, String>>();
        // Six parameters in a fixed set: class, date, fscode, tscode, quota and tnum, all taken
        // from the current selections.
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<String, String>("class", travelClass));
        params.add(new Pair<String, String>("date", travelDate));
        params.add(new Pair<String, String>("fscode", fromCode));
        params.add(new Pair<String, String>("tscode", toCode));
        params.add(new Pair<String, String>("quota", quota));
        params.add(new Pair<String, String>("tnum", trainNumber));
        TrainApiClient api = new TrainApiClient(this);
        // Calls the URL in the availnew string resource with the mode argument 2; a null reply is
        // handled below as a busy server.
        String jsonStr = api.makeServiceCall(getResources()
                .getString(R.string.availnew), 2, params);
        Log.d("Avail json!", " -->" + jsonStr);
        if (jsonStr != null) {
            try {

                JSONObject jObj = new JSONObject(jsonStr);
                int responseCode = jObj.getInt("response_code");
                // Each branch sets resultCode, which showResult reads later: 200 fills rows, 503
                // takes the server's "error" text, and anything else uses the busy message.
                switch (responseCode) {
                    case 200:
                        resultCode = 200;
                        // The value is discarded, but a missing "class_name1" throws and ends in
                        // the catch below with resultCode 500.
                        jObj.getString("class_name1");
                        classCount = jObj.getInt("class_count");
                        class1Code = jObj.getString("class_code1");
                        // The second class code is read only when class_count exceeds 1; otherwise
                        // "-" marks the missing column.
                        if (classCount > 1) {
                            class2Code = jObj.getString("class_code2");
                        } else {
                            class2Code = "-";
                        }

                        JSONArray dateStatus = jObj
                                .getJSONArray("availability_status");
                        // Each element is one date, giving one Availability row with a status for
                        // each class.
                        for (int i = 0; i < dateStatus.length(); i++) {
                            JSONObject availObj = dateStatus
                                    .getJSONObject(i);
                            String availDate = availObj.getString("date");
                            String class1Avail = availObj.getString("class_1");
                            String class2Avail = "-";
                            String button1 = "BOOK TRAIN";
                            String button2 = "BOOK TRAIN";
                            // Compares the lowercased status text; for example "REGRET/WL 5"
                            // contains "regret", so that row's button reads BOOK FLIGHT, while
                            // "AVAILABLE 40" keeps BOOK TRAIN.
                            if (class1Avail.toLowerCase().contains("depart") ||
                                    class1Avail.toLowerCase().contains("not") ||
                                    class1Avail.toLowerCase().contains("regret"))
                                button1 = "BOOK FLIGHT";

                            // class_2 is read only with two classes, so single-class rows keep "-"
                            // and BOOK TRAIN for the second column.
                            if (classCount > 1) {
                                class2Avail = availObj.getString("class_2");
                                if (class2Avail.toLowerCase().contains("depart") ||
                                        class2Avail.toLowerCase().contains("not") ||
                                        class2Avail.toLowerCase().contains("regret"))
                                    button2 = "BOOK FLIGHT";
                            }
                            Availability availability = new Availability();
                            availability.setClass1Code(class1Code);
                            availability.setClass2Code(class2Code);
                            availability.setClass1Status(class1Avail);
                            availability.setClass2Status(class2Avail);
                            availability.setButton1Text(button1);
                            availability.setButton2Text(button2);
                            availability.setDate(availDate);
                            availabilities.add(availability);
                        }

                        break;

                    case 503:
                        resultCode = 503;
                        // Code 503 carries its own error text from the server, which showResult
                        // displays as is.
                        errorMessage = jObj.getString("error");
                        break;
                    default:
                        resultCode = 500;
                        errorMessage = "Railways Server is little busy. Please try after sometime";
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                resultCode = 500;
                errorMessage = "Railways Server is little busy. Please try after sometime";
            }
        } else {
            resultCode = 500;
            errorMessage = "Railways Server is little busy. Please try after sometime";
            Log.e("JSON Data", "Didn't receive any data from server!");
        }
    }

    private void showAvailability() {

        // A new adapter is built over the same list each time, with the from, to and quota codes
        // of the latest fetch.
        adapter = new AvailabilityAdapter(this, availabilities, fromCode, toCode, quota);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity, and the event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen and returns to the previous one.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the Google AdView
     */
    @Override
    public void onPause() {
        // The ad is paused before the superclass call here, and in onResume it is resumed after
        // the superclass call.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onDestroy() {
        // The AdView is destroyed before the activity so it releases its resources.
        adView.destroy();
        super.onDestroy();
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
    public void onClick(View v) {
        // Only the date field is registered with this listener, so any click opens dialog 0;
        // because showDialog caches managed dialogs, onCreateDialog runs only on the first click.
        showDialog(0);

    }

    /**
     * Writes the picked date back into the date field in the same dd-MM-yyyy form used in
     * onCreate.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int chosenYear,
                              int chosenMonth, int chosenDay) {
            // DatePicker reports zero-based months, so 0 becomes 1 before padding; for example,
            // month 8 and day 5 give "05-09-" followed by the year.
            chosenMonth++;
            String monthToDisplay = chosenMonth + "";
            String dayToDisplay = chosenDay + "";
            if (chosenMonth < 10) {
                monthToDisplay = "0" + chosenMonth;
            }
            if (chosenDay < 10) {
                dayToDisplay = "0" + chosenDay;
            }

            dateInput
                    .setText(dayToDisplay + "-" + monthToDisplay
                            + "-" + chosenYear);
        }
    };

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        // The picker starts on the creation date, since year, month and day are never updated
        // after onCreate.
        return new DatePickerDialog(this, dateSetListener, year, month, day);
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first, then a running task is cancelled; after cancel,
        // onPostExecute is not called, so showResult does not run.
        super.onBackPressed();
        if (availTask != null) {
            if (availTask.getStatus() == AsyncTask.Status.RUNNING)
                availTask.cancel(true);
        }
    }

    /**
     * Wraps one fetch: onPreExecute locks the button and shows progress, doInBackground calls
     * fetchAvailability, and onPostExecute passes the outcome to showResult.
     */
    public class AvailabilityTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Initialized when the task is constructed on the UI thread in the button handler.
         */
        TextView messageTv = (TextView) findViewById(R.id.message);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.btnSts).setClickable(false);
            messageTv.setText("Fetching Availability...");
            messageTv.setVisibility(View.VISIBLE);
            findViewById(R.id.list).setVisibility(View.GONE);
            findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
            // progressBar is assigned here, and showResult relies on it already being set.
            progressBar = (ProgressBar) findViewById(R.id.progressBar1);
            progressBar.setIndeterminate(true);


        }

        // null signals success, false a failure
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Any exception thrown by the fetch, runtime ones included, is caught here and
                // turns into false.
                AvailActivity.this.fetchAvailability();
                Log.e("Async", "Started");
                return null;
            } catch (Exception e) {
                Log.e("Async", "Failed");
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean hasData) {
            // Runs on the UI thread after doInBackground returns normally.
            showResult(hasData);
        }

        protected void showResult(Boolean hasData) {
            // The superclass onPostExecute does nothing, so the real work follows.
            super.onPostExecute(hasData);

            findViewById(R.id.message).setVisibility(View.VISIBLE);
            // null means fetchAvailability returned normally, and resultCode then tells success
            // from a server error.
            if (hasData == null) {
                if (resultCode == 200) {
                    showAvailability();
                    messageTv.setText("AVAILABILITY");
                    findViewById(R.id.list).setVisibility(View.VISIBLE);
                    TextView t1 = (TextView) findViewById(R.id.class1);
                    TextView t2 = (TextView) findViewById(R.id.class2);
                    t1.setText(class1Code);
                    t2.setText(class2Code);
                } else if (resultCode == 503) {
                    messageTv.setText(errorMessage);
                } else {
                    messageTv.setText(errorMessage);
                }

                Log.e("Async", "List updated");
            } else {
                TextView tv = (TextView) findViewById(R.id.train_name);
                tv.setText("Something went wrong..Check internet and try again");
                Toast.makeText(AvailActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                Log.e("Async", "List not updated");

            }
            // Runs on every outcome, so the progress bar is hidden and the button is clickable
            // again.
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
            findViewById(R.id.btnSts).setClickable(true);
        }
    }
}
