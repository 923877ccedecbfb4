// Stand-in for Google Analytics (not served in usable form): records hits in memory.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every hit it is sent, each with the tracking id ("&tid") and the current screen name
 * ("&cd") added.
 */
public class Tracker {

    /** The hits sent so far, in order. */
    public final List<Map<String, String>> sentHits = new ArrayList<>();

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&tid", mTrackingId);
        if (mScreenName != null) {
            hit.put("&cd", mScreenName);
        }
        hit.putAll(params);
        sentHits.add(hit);
    }
}
