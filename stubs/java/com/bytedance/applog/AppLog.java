/*
 * Stand-in for ByteDance's AppLog analytics SDK (com.bytedance.applog), whose package is an Android
 * archive needing the support library, which no reachable registry serves. It keeps the events it
 * is given, in order, and sends nothing.
 */
package com.bytedance.applog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    /** Each event as {"event": name, "params": params}. */
    public static final List<JSONObject> events = new ArrayList<>();

    public static void onEventV3(String event, JSONObject params) {
        JSONObject record = new JSONObject();
        try {
            record.put("event", event);
            record.put("params", params);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // Events stay only in this list, while the real SDK sends them on.
        events.add(record);
    }
}
