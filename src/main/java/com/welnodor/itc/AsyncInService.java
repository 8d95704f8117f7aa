/*
 * Syncs stored cell data with a remote endpoint each time the service is started. onStartCommand
 * launches CellSyncTask. Its doInBackground sends the data in a query string and parses the JSON
 * reply into task fields. Its onPostExecute then applies those fields to the "CellData"
 * preferences and stops the service. The reply may clear the sent data, record the sync time, and
 * trigger a notification when it reports a newer version code.
 */
package com.welnodor.itc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AsyncInService extends Service {
	PrefsHelper preferences;
	public AsyncInService() {
		preferences = new PrefsHelper(this);
		
	}

	private static void showNewVersionNotification(Context con, String feat) {

		final long when = System.currentTimeMillis();

		Intent intent = new Intent(con, MainActivity.class);
		intent.putExtra("new_features", feat);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT makes each new notification replace the extras
		// of the same PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(con, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		
		Notification myNotification = new NotificationCompat.Builder(con)
		           .setContentIntent(pendingIntent)
		           .setSmallIcon(R.drawable.ic_launcher)
		           .setTicker("Indian Train Companion")
		           .setWhen(when)
		           .setAutoCancel(true)
		           .setContentTitle("New Version Alert")
		           .setContentText(feat)
		           .setStyle(new NotificationCompat.BigTextStyle().bigText(feat))
		           .build();
		NotificationManager notificationManager = 
		  (NotificationManager)con.getSystemService(NOTIFICATION_SERVICE);
		myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		myNotification.defaults |= Notification.DEFAULT_SOUND;
		// The current time cast to int serves as the id, so each call normally posts a separate
		// notification.
		notificationManager.notify((int) System.currentTimeMillis(), myNotification);

	}

	@Override
	public void onCreate() {
		Log.i("AsyncInService", "Service onCreate");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new CellSyncTask().execute();
		// Each start runs a new task; START_STICKY asks the system to recreate the service if its
		// process is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class CellSyncTask extends AsyncTask<Void, Void, Boolean> {

		private int responseCode, latestVersionCode;
		private boolean cellsLogged;
		private String newFeatures;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Boolean doInBackground(Void... data) {
			Boolean result;

			// This value is kept if an exception occurs first; only a parsed response_code of 200
			// changes preferences.
			responseCode = 503;

			try {

				String textToPost = preferences.getString(
						AsyncInService.this, "CellData", "ArrayValues", "");

				// Encoding keeps characters such as & or spaces in the stored data from breaking
				// the query.
				String url = "https://api.example/railapi/v1/itc_service.php?postedArray="
						+ URLEncoder.encode(textToPost, "utf-8");
				Log.e("textToPost", textToPost);

				URL urlObj = new URL(url);
				HttpURLConnection con = (HttpURLConnection) urlObj
						.openConnection();

				con.setConnectTimeout(15000);
				con.setReadTimeout(15000);
				int code = con.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {

					InputStreamReader in = new InputStreamReader(con.getInputStream(), "UTF-8");
					StringBuilder response = new StringBuilder();

					int ch = 0;
					while ((ch = in.read()) != -1) {
						response.append((char) ch);
					}

					in.close();

					String response_json = response.toString();
					Log.e("response_json", response_json);

					// A missing or mistyped key throws here, which makes the result false.
					JSONObject json = new JSONObject(response_json);
					responseCode = json.getInt("response_code");
					latestVersionCode = json.getInt("latest_version_code");
					newFeatures = json.getString("new_features");
					cellsLogged = json.getBoolean("cells_logged");
					// null, not true, marks a finished exchange; onPostExecute acts only on null.
					result = null;
				} else {
					// Any HTTP status other than 200 becomes 500, so no preferences change but the
					// log line still runs.
					responseCode = 500;
					result = null;
				}
			} catch (Exception e) {
				result = false;
			}

			return result;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result == null) {
				if (responseCode == 200) {

					long currentTimeMillis = System.currentTimeMillis();

					// Update last sync time
					preferences.putLong(AsyncInService.this, "CellData", "LastSync",
							currentTimeMillis);

					// Removing logged cells
					if (cellsLogged) {
						// Without cells_logged the data stays stored and is sent again on the next
						// run.
						preferences.remove(
								AsyncInService.this, "CellData", "ArrayValues");
					}

					// Showing New Version Notification
					if (preferences.getInt(
							AsyncInService.this, "CellData",
							"LatestVersionCode",
							24) < latestVersionCode) {
						// The stored code defaults to 24. For example, stored 24 and reply 25
						// notifies and stores 25, so a repeated 25 stays silent.
						showNewVersionNotification(AsyncInService.this,
								newFeatures);
						preferences.putString(
								AsyncInService.this, "CellData",
								"LatestVersionFeatures", newFeatures);
						preferences.putInt(
								AsyncInService.this, "CellData",
								"LatestVersionCode", latestVersionCode);
					}

				} 
				Log.e("Async", "List updated");
			}
			// Runs for every outcome, including failures.
			stopSelf();

		}
	}

}
