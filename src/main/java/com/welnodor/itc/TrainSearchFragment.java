/*
 * Lets the user look up trains by a typed string and reopen recently used trains kept in a local
 * SQLite table. onCreateView wires the views, starts RecentTrainsTask to read saved trains in the
 * background, and binds the keyboard search key and the button to TrainSearchTask, which posts the
 * query, parses the JSON reply into searchResults and shows it as a list. Tapping a result either
 * saves the train and opens the next screen at once, when the reply carried schedules, or first
 * fetches the route with RouteLoadTask. The fields responseCode, errorMessage, SchSupplied,
 * searchResults, listItems and trainCount are written on worker threads and read later in
 * onPostExecute or click handlers. The hosting activity's "option" extra picks the screen that is
 * opened.
 */
package com.welnodor.itc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class TrainSearchFragment extends Fragment {
    protected View rootView;
    private EditText searchBox;
    private  SQLiteDatabase db;
    private ArrayList<TrainRecord> savedTrains;
    private  Button button;
    private ProgressBar progressBar;
    /**
     * Set by searchTrains and read in TrainSearchTask.onPostExecute: 200 shows "Select a Train",
     * and any other value shows errorMessage.
     */
    private int responseCode;
    private String errorMessage;
    private  int trainCount;
    private ArrayList<HashMap<String, String>> searchResults;
    private RecentTrainsTask recentTask;
    /**
     * Taken from the last reply with code 200 and kept when a later reply has another code; the
     * result click handler uses it to decide between using the row's sch_json directly and
     * fetching the route first.
     */
    private   boolean SchSupplied;
    private RouteLoadTask routeTask;
    private TrainSearchTask searchTask;
    /**
     * Created anew on each search; the result click handler reuses the one from the last search,
     * which exists because results only appear after a search.
     */
    ConnectionChecker connectionChecker;
    /**
     * Rows of recent trains built by loadRecentTrains and bound by showRecentTrains; each load
     * replaces the whole list.
     */
    private ArrayList<HashMap<String, String>> listItems;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_trains_by_name, container, false);

        searchBox = (EditText) rootView.findViewById(R.id.editText1);
        // The header, spinner and status message stay hidden until a search runs; TrainSearchTask
        // makes them visible.
        rootView.findViewById(R.id.header1).setVisibility(View.GONE);
        rootView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
        rootView.findViewById(R.id.message).setVisibility(View.GONE);




        //fetch recent trains
        savedTrains = new ArrayList<TrainRecord>();
        TrainDbHelper dbHelper = new TrainDbHelper(getActivity());
        // This handle is only closed in onDestroy; the recent-train reads and writes in this class
        // go through their own TrainDbHelper instances.
        db = dbHelper.getWritableDatabase();
        recentTask = new RecentTrainsTask();
        // The recent trains are read off the main thread, and the list is drawn in
        // RecentTrainsTask.onPostExecute.
        recentTask.execute();


        //search onSubmit
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action starts a search; any other action returns
                // false so the editor's default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        connectionChecker = new ConnectionChecker(getActivity());
                        // With no connection only a toast is shown and no task starts, yet the
                        // event still counts as handled.
                        if (!connectionChecker.isConnected()){
                           Toast.makeText(getActivity() , "No Internet connection",Toast.LENGTH_LONG ).show();
                        }
                        else {
                            // A new task is built each time because an AsyncTask instance can be
                            // executed only once; searchTask then always points at the latest
                            // search.
                            searchTask = new TrainSearchTask();
                            searchTask.execute();
                        }

                    handled = true;
                }
                return handled;
            }
        });



        //search on click
        button = (Button) rootView.findViewById(R.id.button1);
        // Same path as the search key: hide the keyboard, check the connection, start a fresh
        // TrainSearchTask, which makes the button unclickable until it finishes.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(button.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                 connectionChecker = new ConnectionChecker(getActivity());
                if (!connectionChecker.isConnected()){
                    Toast.makeText(getActivity() , "No Internet connection",Toast.LENGTH_LONG ).show();
                }
                else {
                    searchTask = new TrainSearchTask();
                    searchTask.execute();
                }
            }
        });




        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }






    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // check network connection :: 2G or 3G/4G
    public  String getNetworkGeneration(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = tm.getNetworkType();
        String networkGen = "UNKNOWN";
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkGen = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkGen = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkGen = "4G";
                break;
            default:
                networkGen = "UNKNOWN";
        }
        return networkGen;
    }

    /**
     * Runs on the worker thread inside TrainSearchTask.doInBackground: it reads the search box,
     * posts the text with a speed flag, and leaves searchResults, responseCode, errorMessage and
     * SchSupplied for onPostExecute.
     */
    private void searchTrains() {

        String searchString = searchBox.getText().toString();
        // A fresh list on each search, so rows from an earlier search never mix with this one.
        searchResults = new ArrayList<HashMap<String, String>>();
        String networkgen = getNetworkGeneration(getActivity());
        String speed;
        // speed is "0" for 3G or 4G and "1" for anything else, so an EDGE link ("2G") and an
        // unlisted type ("UNKNOWN") both send "1".
        if (networkgen.equals("3G") || networkgen.equals("4G")) {
            speed = "0";
        } else {
            speed = "1";
        }

        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

        params.add(new Pair<String, String>("search_string", searchString));
        params.add(new Pair<String, String>("speed", speed));
        Log.d("Train search Request!", "starting");
        TrainApiClient apiClient = new TrainApiClient(getActivity());
        // The endpoint comes from the get_trains string resource, and the reply string is parsed
        // below as one JSON object.
        String trainsListJson = apiClient
                .makeServiceCall(getResources().getString(
                        R.string.get_trains), 2, params);

        HashMap<String, String> map;
        JSONObject searchObject;
        // A JSONException is only reported, and the task still counts as successful. The list then
        // holds whatever rows were added before the failure; a reply without a readable
        // response_code keeps these defaults, so the busy message shows rather than an earlier
        // search's outcome.
        responseCode = 500;
        errorMessage = "Railways Server is little busy. Please try after sometime";
        try {
            // For example, a reply with response_code 503 and an "error" string leaves
            // searchResults empty, copies that text into errorMessage, and onPostExecute shows it
            // above an empty list.
            searchObject = new JSONObject(trainsListJson);
            responseCode = searchObject.getInt("response_code");
            Log.e("Response code", Integer.toString(responseCode));
            if (responseCode == 200) {
                // Success Response!


                SchSupplied = searchObject.getBoolean("sch_supplied");

                // Loop through the items in the trains array
                JSONArray trainList = searchObject.getJSONArray("trains");

                // Each train becomes one map whose keys match the from-array in showSearchResults;
                // a train missing a key throws, ending the loop with the earlier rows kept.
                for (int i = 0; i < trainList.length(); i++) {
                    JSONObject trainItem = trainList.getJSONObject(i);

                    String trainName = trainItem.getString("train_name");
                    String trainNo = trainItem.getString("train_no");
                    String fromStn = trainItem.getString("from_stn");
                    String toStn = trainItem.getString("to_stn");
                    String SchJson;
                    if (SchSupplied) {
                         SchJson = trainItem.getString("sch_json");
                    } else {
                         SchJson = "Not Set";
                    }

                    map = new HashMap<String, String>();
                    map.put("train_no", trainNo);
                    map.put("from_stn", fromStn);
                    map.put("to_stn", toStn);
                    map.put("train_name", trainName);
                    map.put("sch_json", SchJson);
                    searchResults.add(map);

                }
            } else if(responseCode == 503){
               errorMessage = searchObject.getString("error");
            }
            else {
                // Any other code, such as 404, is reported as 500 with the busy message.
                responseCode = 500;
                errorMessage = "Railways Server is little busy. Please try after sometime";

            }
        } catch (JSONException e) {
            AppController.getInstance().trackException(e);
        }

    }

    /**
     * Binds searchResults to the results list through SimpleAdapter, which copies each map value
     * into the view with the matching id in single_train; sch_json lands in the type view, which
     * the click handler reads back.
     */
    private void showSearchResults() {
        final ListView myList = (ListView) rootView.findViewById(R.id.list);

        ListAdapter adapter = new SimpleAdapter(getActivity(),
                searchResults, R.layout.single_train, new String[]{
                "train_no", "from_stn", "to_stn", "train_name", "sch_json"},
                new int[]{R.id.train_num, R.id.from_stn, R.id.to_stn,
                        R.id.train_name, R.id.type});
        myList.setAdapter(adapter);
        //select a train from the search results
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                TextView t = (TextView) v.findViewById(R.id.train_num);
                String trainNum = t.getText().toString();
                TextView t1 = (TextView) v.findViewById(R.id.train_name);
                String trainName = t1.getText().toString();
                TextView t2 = (TextView) v.findViewById(R.id.from_stn);
                String fromStn = t2.getText().toString();
                TextView t3 = (TextView) v.findViewById(R.id.to_stn);
                String toStn = t3.getText().toString();
                TextView t5 = (TextView) v.findViewById(R.id.type);

                // option is the hosting activity's "option" extra and is handed on unchanged to
                // choose the next screen.
                String option = getActivity().getIntent().getStringExtra("option");


                // When the reply carried schedules the row already holds the schedule JSON; the
                // train is added to the recent table only if getTrainCount finds none, so picking
                // the same train twice stores it once.
                if (SchSupplied) {
                    String Type = t5.getText().toString();
                    TrainDbHelper myDb = new TrainDbHelper(getActivity());
                    int traincount = myDb.getTrainCount(trainNum);
                    if(traincount == 0){
                        myDb.addTrain(trainNum, trainName,fromStn,toStn, Type);
                    }
                    openTrainScreen(option,trainNum , Type);
                } else {
                    // Without schedules the route must be fetched, so the connection is checked
                    // again using the checker from the last search.
                    if (!connectionChecker.isConnected()){
                        Toast.makeText(getActivity() , "No Internet connection",Toast.LENGTH_LONG ).show();
                    }
                    else {
                        routeTask = new RouteLoadTask();
                        // The train number and option are passed as the task's two varargs, in the
                        // order doInBackground reads them.
                        routeTask.execute(trainNum, option);
                    }
                }
            }

        });




    }

    /**
     * Runs on RecentTrainsTask's worker thread at start-up and on the main thread after each
     * long-press delete; it rebuilds listItems from getRecentTrains and records the row count in
     * trainCount.
     */
    private void loadRecentTrains(){
        TrainDbHelper myDb = new TrainDbHelper(getActivity());
        myDb.open();
        List<TrainRecord> listRecent = myDb.getRecentTrains();
        listItems = new ArrayList<HashMap<String, String>>();



        // trainCount drives the "No Recent Trains" message in RecentTrainsTask.onPostExecute; with
        // zero rows listItems also stays empty.
        trainCount = listRecent.size();


        HashMap<String, String> map1;
            for (int i = 0; i < listRecent.size(); i++) {
                TrainRecord tnLog = listRecent.get(i);
                tnLog.getId();
                String trainNum = tnLog.getTrainNum();
                String trainName = tnLog.getTrainName();
                String fromStn = tnLog.getFromStn();
                String ToStn = tnLog.getToStn();
                String json = tnLog.getJson();
                map1 = new HashMap<String, String>();
                // These rows use the key train_num, whereas search rows use train_no;
                // showRecentTrains binds exactly these keys.
                map1.put("train_num", trainNum);
                map1.put("train_name", trainName);
                map1.put("from_stn", fromStn);
                map1.put("to_stn", ToStn);
                // The stored JSON goes to the type view, and the tap handler passes it on as
                // train_json.
                map1.put("sch_json", json);
                listItems.add(map1);
            }
        }

    /**
     * Binds listItems to the second list and sets its handlers: a long press deletes a train and a
     * tap opens it. It is called again after each delete to bind a fresh adapter.
     */
    private void showRecentTrains(){
        final ListView myList1 = (ListView) rootView.findViewById(R.id.list1);

        ListAdapter adapter1 = new SimpleAdapter(getActivity(),
                listItems, R.layout.single_train, new String[]{
                "train_num",  "train_name","from_stn", "to_stn", "sch_json"},
                new int[]{R.id.train_num, R.id.train_name, R.id.from_stn, R.id.to_stn,
                        R.id.type});
        myList1.setAdapter(adapter1);
        myList1.setHorizontalScrollBarEnabled(true);

        //delete recent
        myList1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                TrainDbHelper myDb = new TrainDbHelper(getActivity());
                TextView Tnum = (TextView) view.findViewById(R.id.train_num);
                String trainnum = Tnum.getText().toString();
                Log.e("deleting train num", trainnum);
                // The row is removed by its train number, then the list is reloaded from the table
                // and rebound, so the deleted train disappears at once.
                myDb.deleteTrain(trainnum);
                Toast.makeText(getActivity(), "Train info " + trainnum + " has been deleted ", Toast.LENGTH_LONG).show();
                loadRecentTrains();
                showRecentTrains();

                myDb.close();

                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        //open Recent Train
        myList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                TextView t = (TextView) v.findViewById(R.id.train_num);
                 String trainNum = t.getText().toString();
                TextView t2 = (TextView) v.findViewById(R.id.type);
                 String Type = t2.getText().toString();

                String option = getActivity().getIntent().getStringExtra("option");

                // Unlike openTrainScreen, this path sends no trainBw extra, and for options other
                // than "1" or "2" it still passes train_num and train_json to MainActivity.
                if (option.equals("1")) {
                    // Open availability screen
                    Intent intent = new Intent(getActivity(), AvailActivity.class);
                    intent.putExtra("train_num", trainNum);
                    intent.putExtra("train_json", Type);
                    startActivity(intent);

                } else if (option.equals("2")) {
                    // Open fare enquiry screen
                    Intent intent = new Intent(getActivity(), FareEnquiry.class);
                    intent.putExtra("train_num", trainNum);
                    intent.putExtra("train_json", Type);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("train_num", trainNum);
                    intent.putExtra("train_json", Type);
                    startActivity(intent);
                }

            }
        });

    }



    /**
     * Wraps searchTrains: onPreExecute locks the button, shows the spinner and clears old results,
     * doInBackground runs the request, and onPostExecute shows the list and a status message, then
     * unlocks the button. A false result means an exception escaped searchTrains; JSON errors are
     * caught inside it and still give true.
     */
    private class TrainSearchTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            rootView.findViewById(R.id.button1).setClickable(false);
            rootView.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.message).setVisibility(View.INVISIBLE);
            // No later step in this class shows the history section again.
            rootView.findViewById(R.id.history).setVisibility(View.GONE);
            progressBar =(ProgressBar) rootView.findViewById(R.id.progressBar1);
            progressBar.setIndeterminate(true);
            ListView myList = (ListView) rootView.findViewById(R.id.list);
            // Removing the adapter empties the results list while the new search runs.
            myList.setAdapter(null);

        }
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = true;
            try {

                searchTrains();
                Log.e("Async", "Started");

                result = true;
            } catch (Exception e) {
                Log.e("Async", "Failed");
                AppController.getInstance().trackException(e);
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
             TextView message =(TextView) rootView.findViewById(R.id.message);
            rootView.findViewById(R.id.message).setVisibility(View.VISIBLE);

            // With a true result the list is bound even for 503 or 500, when searchResults is
            // empty or holds only the rows parsed before a failure; the message text is chosen by
            // responseCode.
            if (result) {
                // populate list

                showSearchResults();
                if(responseCode == 200){
                   message.setText("Select a Train");
                }
                else if(responseCode == 503){
                   message.setText(errorMessage);
                }
                else {
                    message.setText(errorMessage);
                }

                Log.e("Async", "List updated");
            } else {
                message.setText("Something went wrong..Please check your internet or try again later");
                Toast.makeText(getActivity(),
                        "Something went wrong", Toast.LENGTH_LONG).show();
                Log.e("Async", "List not updated");
            }
            // progressBar was looked up in onPreExecute, which always runs before this method.
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);

            rootView.findViewById(R.id.header1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.button1).setClickable(true);

        }
    }

    /**
     * Fetches a train's route JSON for a search result whose reply carried no schedule, under a
     * loading dialog that cannot be dismissed by the user, then opens the chosen screen with it.
     * tNum, option and tJson are kept in fields so onPostExecute can use them; the String it
     * receives is not read.
     */
    private class RouteLoadTask extends AsyncTask<String, Integer, String> {
        /**
         * The dialog is built when the task object is constructed on the main thread, so the
         * fragment must be attached to an activity then.
         */
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        private String tJson = null;
        private String tNum = null;
        private String option = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // strings[0] is the train number and strings[1] the option, matching
            // routeTask.execute(trainNum, option).
            tNum = strings[0];
            option = strings[1];
            Log.e("tNum", tNum);
            Log.e("option", option);

            String result = null;
            try {

                List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                // The train number is the only parameter sent to the route endpoint.
                params.add(new Pair<String, String>("train_num", strings[0]));
                TrainApiClient apiClient = new TrainApiClient(getActivity());
                tJson = apiClient
                        .makeServiceCall(getResources().getString(R.string.route),
                                2, params);
                Log.e("tJson", tJson);
                Log.e("Async", "Started");

                result = null;
            } catch (Exception e) {
                Log.e("Async", "Failed");
                result = tJson;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The screen opens whether or not the request worked; tJson is still null if
            // makeServiceCall threw before returning.
            openTrainScreen(option, tNum,tJson);
        }

    }

    /**
     * Loads recent trains off the main thread, with null as its success value: doInBackground
     * returns null after loadRecentTrains completes and false after an exception, and
     * onPostExecute draws the list only for null.
     */
    private class RecentTrainsTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = true;
            try {

                loadRecentTrains();
                Log.e("Async2", "Started");

                // null rather than true marks success, which is the only value onPostExecute
                // treats as such.
                result = null;
            } catch (Exception e) {
                Log.e("Async2", "Failed");
                AppController.getInstance().trackException(e);
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result == null) {
                // populate list
                showRecentTrains();
                // An empty table still binds an empty list and puts "No Recent Trains" in the msg
                // view.
                if(trainCount == 0){
                    TextView message =(TextView) rootView.findViewById(R.id.msg);
                    message.setText("No Recent Trains");
                }


                Log.e("Async2", "List updated");
            } else {

                Toast.makeText(getActivity(),
                        "Something went wrong", Toast.LENGTH_LONG).show();
                Log.e("Async2", "List not updated");
            }


        }



    }
    /**
     * Starts the screen named by option: "1" opens availability and "2" opens fare enquiry, each
     * with train_num, the schedule or route JSON as train_json, and trainBw false, while any other
     * value starts MainActivity with no extras. option must be non-null because equals is called
     * on it.
     */
    public void openTrainScreen (String option, String trainNum, String type){
        if (option.equals("1")) {
            // Open availability screen
            Intent intent = new Intent(getActivity(), AvailActivity.class);
            intent.putExtra("train_num", trainNum);
            intent.putExtra("train_json", type);
            intent.putExtra("trainBw", false);
            startActivity(intent);

        } else if (option.equals("2")) {
            // Open fare enquiry screen
            Intent intent = new Intent(getActivity(), FareEnquiry.class);
            intent.putExtra("train_num", trainNum);
            intent.putExtra("train_json", type);
            intent.putExtra("trainBw", false);
            startActivity(intent);
        } else {
            startActivity(new Intent(getActivity(), MainActivity.class));

        }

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
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();


        // The screen is reported to the app's tracker on every resume, so coming back from another
        // screen counts as a new view.
        AppController.getInstance().trackScreen("TrainByName Fragment");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tasks still running when the user only leaves for a while finish and update the screen,
        // so its button, spinner and loading dialog are back on return. Only RUNNING tasks are
        // cancelled here, and a PENDING task still runs. A cancelled AsyncTask skips
        // onPostExecute, so no UI update reaches the destroyed fragment.
        if (routeTask != null && routeTask.getStatus() == AsyncTask.Status.RUNNING)
            routeTask.cancel(true);
        if (recentTask != null && recentTask.getStatus() == AsyncTask.Status.RUNNING)
            recentTask.cancel(true);
        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING)
            searchTask.cancel(true);
        // The database opened in onCreateView is released with the fragment.
        if (db != null)
            db.close();
    }



}
