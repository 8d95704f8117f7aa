/*
 * Lets the user pick a source and a destination station, asks a remote service for trains between
 * them, and opens a result screen with the reply. onCreateView sets up two autocomplete fields fed
 * from a string array, restores their last text from the trainsBw preferences, and wires the
 * clear, swap and fetch buttons. The fetch button saves both inputs, copies them into fromCode and
 * toCode, and starts FetchTrainsTask when a connection is present. The task reads those fields in
 * the background and writes response, responseCode and errorMessage, which onPostExecute reads
 * back on the UI thread to either start TrainBwResultNew or show a message.
 */
package com.welnodor.itc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainsBetweenFragment extends Fragment {

    protected View rootView;

    ConnectionChecker connectionChecker;
    /**
     * Holds the raw reply text set by the task, which is forwarded unchanged as an extra to the
     * result screen.
     */
    String response;
    SharedPreferences prefs;
    /**
     * These hold the raw input text captured at click time. The task parses codes from these
     * copies, so edits made after the click do not change the request.
     */
    private String fromCode, toCode;
    /**
     * Holds 200, 503 or 500 as mapped in doInBackground, and decides which branch onPostExecute
     * takes.
     */
    private int responseCode;
    private String errorMessage;
    private AutoCompleteTextView fromInput, toInput;
    private Button fetchButton;
    private ImageView swapButton;
    private RotateAnimation rotateAnimation;
    /**
     * Holds the most recently started task, which onDetach cancels.
     */
    private FetchTrainsTask fetchTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_trains_between, container, false);

        fromInput = (AutoCompleteTextView) rootView.findViewById(R.id.fscode);
        toInput = (AutoCompleteTextView) rootView.findViewById(R.id.tscode);

        View mProgress = rootView
                .findViewById(R.id.progressBar1);
        // The inline progress bar stays hidden; loading is shown with a ProgressDialog instead.
        mProgress.setVisibility(View.GONE);

        // This is a private preferences file holding fromkey and tokey, which the fetch button
        // writes.
        prefs = getActivity().getSharedPreferences("trainsBw", Context.MODE_PRIVATE);

        // adding on click listener to clear 'From' textbox
        Button clear1 = (Button) rootView.findViewById(R.id.button1);
        clear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromInput.getText().clear();
            }
        });

        // adding on click listener to clear 'To' textbox
        Button clear2 = (Button) rootView.findViewById(R.id.button2);
        clear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toInput.getText().clear();
            }
        });

        // Only values saved by an earlier fetch are restored; before any fetch, both fields stay
        // empty.
        if (prefs.contains("fromkey")) {
            fromInput.setText(prefs.getString("fromkey",""));
        }

        if (prefs.contains("tokey")) {
            toInput.setText(prefs.getString("tokey", ""));
        }
        
        swapButton = (ImageView)rootView.findViewById(R.id.rotate);
        // Rotating from 0 to 3600 degrees is ten full turns, done in 200 ms around the view's
        // centre (0.5 of its own width and height).
        rotateAnimation = new RotateAnimation(0, 3600,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setRepeatCount(0);
        // The animation plays once when the view is created, as well as on each swap.
        swapButton.startAnimation(rotateAnimation);
        

        //Array adapter to set list of stations in this autocompletetextview
        String[] station_arr = getResources().getStringArray(R.array.list_of_countries);
        // One adapter is shared by both fields, so they offer the same station suggestions.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
        		android.R.layout.simple_list_item_1, station_arr);
        
        fromInput.setAdapter(adapter);
        toInput.setAdapter(adapter);
		
		//OnClick listener to swap stations
		swapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				//Hiding the soft Keyboard
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The button's window token is used because the keyboard belongs to the window,
				// not to a particular field.
				imm.hideSoftInputFromWindow(swapButton.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				
				//Animation to rotate the button
				swapButton.startAnimation(rotateAnimation);
				// Both texts are read before either is written; otherwise the second read would
				// already see the swapped value.
				String tmp = fromInput.getText().toString();
				String tmp2 = toInput.getText().toString();
				
				fromInput.setText(tmp2);
				toInput.setText(tmp);
				
				// Turning focusability off and back on removes focus from the field while leaving
				// it focusable for the next tap. The clearFocus calls below then ensure neither
				// field keeps focus.
				fromInput.setFocusableInTouchMode(false);
				fromInput.setFocusable(false);
				fromInput.setFocusableInTouchMode(true);
				fromInput.setFocusable(true);
				
				toInput.setFocusableInTouchMode(false);
				toInput.setFocusable(false);
				toInput.setFocusableInTouchMode(true);
				toInput.setFocusable(true);
				
				fromInput.clearFocus();
				toInput.clearFocus();
			}
		});


        // Fetch Button
        fetchButton = (Button) rootView.findViewById(R.id.btnGet);
        fetchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

            	//Hiding the soft Keyboard
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(fetchButton.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				
				
                String fromSuggestion = fromInput.getText().toString();
                String toSuggestion = toInput.getText().toString();

                // Shared Preference for Autocomplete text View
                SharedPreferences.Editor editor = prefs.edit();

                // The inputs are saved on every fetch attempt, even one later refused for lack of
                // a connection, so the next onCreateView restores them. apply writes in the
                // background.
                editor.putString("fromkey", fromSuggestion);
                editor.putString("tokey", toSuggestion);
                editor.apply();

                // These are the same texts as the two suggestions above; the task reads these
                // fields rather than the views.
                fromCode = fromInput.getText().toString();
                toCode = toInput.getText().toString();

                connectionChecker = new ConnectionChecker(getActivity());

                if (!(connectionChecker.isConnected())) {
                    Toast.makeText(getActivity(), "No Internet connection", Toast.LENGTH_LONG).show();
                } else {
                    // A new task is made on each click because an AsyncTask instance can be
                    // executed only once.
                    fetchTask = new FetchTrainsTask();
                    fetchTask.execute();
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
        // A fetch still running when the fragment leaves its activity (rotation, closing the
        // screen) is dropped with its dialog: its result needs the activity to open or show.
        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask.progressDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is sent to the app's tracker each time the fragment resumes.
        AppController.getInstance().trackScreen("TrainBetween Fragment");
    }

    private class FetchTrainsTask extends AsyncTask<Void, Void, Boolean> {

    	/**
    	 * These fields are initialised when the task is constructed in the click handler on the UI
    	 * thread, so rootView and getActivity() refer to the screen at that moment.
    	 */
    	TextView mMessage = (TextView) rootView.findViewById(R.id.message);
    	String option, nofetch=null;
    	// Station codes parsed from the user's input
    	String givenFromCode = null, givenToCode = null;
    	final ProgressDialog progressDialog = new ProgressDialog(getActivity());
    	/**
    	 * This is the intent that started the host activity. Its "option" extra is read in
    	 * onPreExecute and passed on unchanged to the result screen.
    	 */
    	Intent i = getActivity().getIntent();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();  
            option=i.getStringExtra("option");            
            View view = rootView.findViewById(R.id.btnGet);
            // btnGet stays unclickable until onPostExecute restores it, so repeated taps cannot
            // start parallel fetches.
            view.setClickable(false);
            
            mMessage.setText("");
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(true);
            // Because the dialog cannot be cancelled, the back key does not close it; only
            // onPostExecute or onDetach does.
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        // Returns null on success, false on failure
        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                response = null;
                nofetch = " NTES Server is ";

                // Input is expected as "name-code", and the second hyphen-separated piece becomes
                // the code, e.g. "Foo Junction - FJ" gives "FJ". Text with nothing after the
                // hyphen fails the index, is caught below and returns false. Text without a hyphen
                // is taken as the code itself, e.g. "FJ".
                if (fromCode.contains("-")) {
                    givenFromCode = fromCode.split("-")[1].trim();
                } else {
                    givenFromCode = fromCode.trim();
                }
                
                if (toCode.contains("-")) {
                    givenToCode = toCode.split("-")[1].trim();
                } else {
                    givenToCode = toCode.trim();
                }

                // The parsed codes are sent as the fscode and tscode request parameters.
                final List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
                nameValuePairs.add(new Pair<String, String>("fscode", givenFromCode));
                nameValuePairs.add(new Pair<String, String>("tscode", givenToCode));

                Log.d("request!", "starting");
                Log.d("fs!",givenFromCode);
                Log.d("ts!",givenToCode);

                TrainApiClient apiClient = new TrainApiClient(getActivity());
                // The endpoint comes from the trains_bw string resource.
                String url = getResources().getString(R.string.trains_bw);
                response = apiClient.makeServiceCall(url, 2, nameValuePairs);
                Log.d("train_bw_json!", response);

                if(response != null){
                    JSONObject jObj = null;
                    try {
                        jObj = new JSONObject(response);
                        // A missing or non-integer response_code throws JSONException, which is
                        // caught below and returns false.
                        int code = jObj.getInt("response_code");

                        // The codes map as follows: 200 stays 200; 503 keeps the server's own
                        // "error" text; any other value, such as 404, is stored as 500 with a
                        // fixed message.
                        if(code == 200)
                            responseCode = 200;
                        else if(code == 503) {
                            responseCode = 503;
                            errorMessage = jObj.getString("error");
                        }
                        else {
                            responseCode = 500;
                            errorMessage = "Railways Server is little busy. Please try after sometime";
                        }

                        Log.e("Response code",Integer.toString(code));
                    } catch (JSONException e) {
                        AppController.getInstance().trackException(e);
                        return false;
                    }
                }

                // Returning null tells onPostExecute that a reply was handled, and responseCode
                // selects what it shows.
                return null;

            } catch (Exception e) {
                AppController.getInstance().trackException(e);
                Log.e("Async", "Failed");
            }

            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
           
            // The message view is made visible on every completion, whichever branch follows.
            rootView.findViewById(R.id.message).setVisibility(View.VISIBLE);
            
            if (result == null) {
            	if(responseCode == 200) {
            		mMessage.setText("");
            		
            		// start a new activity to show result
                    Intent resultIntent = new Intent(getActivity(), TrainBwResultNew.class);
                    resultIntent.putExtra("option", option);
                    // The result screen receives the raw JSON along with the parsed codes and the
                    // option.
                    resultIntent.putExtra("train_bw_json", response);
                    resultIntent.putExtra("given_fscode", givenFromCode);
                    resultIntent.putExtra("given_tscode", givenToCode);
                    Log.e("train_bw_json ", response);
                    Log.e("option ", option);
                    startActivity(resultIntent);
            	} else if(responseCode == 503) {
                    // For a 503, the message is the error text the server sent.
                    mMessage.setText(errorMessage);
                } else {
                    // For any other code, the message is the fixed text set for 500.
                    mMessage.setText(errorMessage);
                }
            	
            }	else {
            	// A false result, from a parse or request failure, shows only a toast.
            	Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
            	Log.e("Async", "List not updated");
            }
            
            // This runs after every branch, closing the dialog and re-enabling btnGet.
            progressDialog.cancel();
            View view = rootView.findViewById(R.id.btnGet);
            view.setClickable(true);

        }
    }

}
