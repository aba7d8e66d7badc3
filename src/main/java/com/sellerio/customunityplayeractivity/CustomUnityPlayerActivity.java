/*
 * Extends the Unity player activity to pass launch intent extras to Unity and to react to a failed
 * resume. On creation, the extras are turned into a JSON string by getJson, which converts each
 * value with wrap. Arrays go through toJSONArray, which calls wrap again on each element. The
 * string is posted to the main looper and sent to Unity. If resuming throws, the activity is
 * passed to ForceRestart.restartApp.
 */
package com.sellerio.customunityplayeractivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomUnityPlayerActivity extends UnityPlayerActivity {
    static String TAG = "CustomUnityPlayerActivity";

    /**
     * Returns null for a null bundle; a key whose put fails is logged and left out while the other
     * keys still go in.
     */
    private String getJson(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        Iterator<String> it = bundle.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            try {
                jsonObject.put(key, wrap(bundle.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * Tries cases in order: null gives JSONObject.NULL, JSON values and collections, arrays or
     * maps become JSON types, and boxed primitives and strings pass through. Other java.* objects
     * become their toString, e.g. a java.util.Date. Anything else, or any exception, gives null.
     */
    public static Object wrap(Object obj) {
        if (obj == null) {
            return JSONObject.NULL;
        }
        if ((obj instanceof JSONArray) || (obj instanceof JSONObject)) {
            return obj;
        }
        if (obj.equals(JSONObject.NULL)) {
            return obj;
        }
        try {
            if (obj instanceof Collection) {
                return new JSONArray((Collection) obj);
            }
            if (obj.getClass().isArray()) {
                return toJSONArray(obj);
            }
            if (obj instanceof Map) {
                return new JSONObject((Map) obj);
            }
            return ((obj instanceof Boolean) || (obj instanceof Byte) || (obj instanceof Character) || (obj instanceof Double) || (obj instanceof Float) || (obj instanceof Integer) || (obj instanceof Long) || (obj instanceof Short) || (obj instanceof String)) ? obj : obj.getClass().getPackage().getName().startsWith("java.") ? obj.toString() : null;
        } catch (Exception unused) {
            return null;
        }
    }

    public static JSONArray toJSONArray(Object obj) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (obj.getClass().isArray()) {
            int length = Array.getLength(obj);
            for (int i = 0; i < length; i++) {
                // Array.get boxes primitive elements, so an int[] {1, 2} becomes the JSONArray [1,
                // 2].
                jsonArray.put(wrap(Array.get(obj, i)));
            }
            return jsonArray;
        }
        throw new JSONException("Not a primitive array: " + obj.getClass());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d("OverrideActivity", "[PushNotifications] CustomUnityPlayerActivity onCreate called!");
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Posting defers the message until after onCreate has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage("UCoreNativeObject", "onOpenAppWithExtraData", CustomUnityPlayerActivity.this.getJson(extras));
                }
            });
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Error | Exception e) {
            Log.e(TAG, "Failed to Resume App, Force Restarting...", e);
            ForceRestart.restartApp(this);
        }
    }
}
