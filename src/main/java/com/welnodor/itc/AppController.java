/*
 * Initializes process-wide services when the application starts and exposes them through a static
 * instance: crash reporting, an analytics tracker, and a Volley request queue and image loader.
 * The queue, image loader and bitmap cache are built on first use and then reused, with the loader
 * sharing the same queue and cache. A nested handler reads push-notification data and turns its
 * bcType value into an activity launch, a URI view or a service start.
 */
package com.welnodor.itc;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import org.json.JSONObject;

public class AppController extends Application {
 
    public static final String TAG = AppController.class.getSimpleName();
 
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
 
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static AppController mInstance;
    
    BitmapLruCache helper;
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        mInstance = this;
		AnalyticsTrackers.initialize(this);
		AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
		
		com.onesignal.s.a(this).a(new NotificationOpenedHandler()).a(true).a();
		com.onesignal.s.c(true);
		com.onesignal.s.d(true);
		com.onesignal.s.b(false);
	}
    private class NotificationOpenedHandler implements com.onesignal.s.e {
		/**
		 * Handles an opened push notification by the "bcType" value of its additional data.
		 *
		 * @param message        The message string of the notification.
		 * @param additionalData The additional key value pairs sent with the notification.
		 * @param isActive       Flag passed along with the notification.
		 */
	 
		@Override
		public void a(String message, JSONObject additionalData, boolean isActive) {
			String bcType = "", messageBody = "";
			try {
				// Without additional data nothing is launched and only the message is logged.
				if (additionalData != null) {
					// When bcType is absent it defaults to "0", which matches no branch.
					bcType = "0";
					messageBody = "";
					if (additionalData.has("bcType"))  bcType = additionalData.getString("bcType");
					if (additionalData.has("appUrl"))  messageBody = additionalData.getString("appUrl");
					
					// bcType "6" opens News with method "2", "9" views appUrl as a URI, "7" opens
					// OtherApps and "8" starts AsyncInService.
					if(bcType.equalsIgnoreCase("6"))
					{
						
						Intent intent = new Intent(AppController.this,News.class);
						intent.putExtra("method","2");
					    // NEW_TASK is required because these launches come from the application
					    // context, not from an activity.
					    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    			
		    			AppController.this.startActivity(intent);
						
					}else if(bcType.equalsIgnoreCase("9"))
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        intent.setData(Uri.parse(messageBody));
				        AppController.this.startActivity(intent);
							
					}else if(bcType.equalsIgnoreCase("7"))
					{
						Intent intent = new Intent(AppController.this,OtherApps.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        AppController.this.startActivity(intent);
							
					}else if(bcType.equalsIgnoreCase("8"))
					{
						startService(new Intent(AppController.this,AsyncInService.class));
				       
					}
					
					// Full data of the notification.
					messageBody = message + "\nFull additionalData:\n" + additionalData.toString();
				}
				
				Log.d("OneSignalExample", "message:\n" + message + "\nadditionalMessage:\n" + messageBody);
			} catch (Throwable t) {
				// Any failure, such as no activity able to handle the URI, is printed and not
				// rethrown.
				t.printStackTrace();
			}
		}
	}

    
    public static synchronized AppController getInstance() {
        return mInstance;
    }
    public synchronized Tracker getTracker() {
        return AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    }
    public void trackScreen(String screenName) {
        Tracker t = getTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // Sends queued hits now instead of waiting for the next scheduled dispatch.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    public void trackException(Exception e) {
        // Null exceptions are ignored; others are reported as non-fatal, with a description built
        // from the current thread name and the exception.
        if (e != null) {
            Tracker t = getTracker();
            t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(this, null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build()
            );
        }
    }
 
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Uses the application context so the queue is not tied to an activity's lifetime.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }
 
    public ImageLoader getImageLoader() {
        // Fills requestQueue and helper first, because both fields are read directly below rather
        // than through their getters.
        getRequestQueue();
        if (imageLoader == null) {
        	getHelper();
            imageLoader = new ImageLoader(this.requestQueue,
                    helper);
        }
        return this.imageLoader;
    }
    public BitmapLruCache getHelper()
    {
    	if(helper==null){
    		helper = new BitmapLruCache();
    	}
    	return helper;
    }
 
    public <T> void addToRequestQueue(Request<T> req) {
        // The shared TAG lets all requests queued here be cancelled together.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
 
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed during attachBaseContext, before onCreate, so classes in secondary dex files
        // can load.
        MultiDex.install(this);
    }
}
