// Stand-in for Google Analytics (not served in usable form): records hits in memory.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance per application; remembers which activities reported their start and stop.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Context mContext;

    /** Class names of the activities that reported a start, in order. */
    public final List<String> startedActivities = new ArrayList<>();
    /** Class names of the activities that reported a stop, in order. */
    public final List<String> stoppedActivities = new ArrayList<>();

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    /**
     * @return the instance of the context's application, made on first use
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new GoogleAnalytics(application);
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
        startedActivities.add(activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        stoppedActivities.add(activity.getClass().getName());
    }
}
