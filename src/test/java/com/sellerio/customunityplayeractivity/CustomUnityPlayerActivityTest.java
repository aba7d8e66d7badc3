/*
 * Checks CustomUnityPlayerActivity under Robolectric with the stub Unity classes, so a message
 * meant for Unity appears as a log line under the tag UnityPlayer. One test launches the activity
 * with and without extras and parses the JSON sent to UCoreNativeObject. One calls the static wrap
 * directly on values of each kind. One makes resume fail through a lifecycle callback and checks
 * that a restart alarm is set and the process killed.
 */
package com.sellerio.customunityplayeractivity;

import static com.sellerio.customunityplayeractivity.CustomUnityPlayerActivity.wrap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CustomUnityPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the activity from the package's launch intent, as the launcher does, with the extras if any. */
    private CustomUnityPlayerActivity launch(Bundle extras) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup drives the activity through create, start and resume.
        CustomUnityPlayerActivity activity = Robolectric.buildActivity(CustomUnityPlayerActivity.class, extras == null ? intent : intent.putExtras(extras)).setup().get();
        // Runs work posted to the main looper, so anything the activity posts has finished before
        // the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launchExtrasReachUnityAsJson() throws JSONException {
        launch(null);
        // A launch without extras sends nothing to Unity.
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());

        Bundle extras = new Bundle();
        extras.putString("name", "hero");
        extras.putInt("level", 3);
        extras.putIntArray("ids", new int[] {1, 2});
        launch(extras);
        // Index 0 belongs to this launch, since the launch without extras logged nothing.
        String message = ShadowLog.getLogsForTag("UnityPlayer").get(0).msg;
        String prefix = "UCoreNativeObject onOpenAppWithExtraData ";
        assertTrue(message.startsWith(prefix));
        JSONObject json = new JSONObject(message.substring(prefix.length()));
        // Each extra becomes one key, and the int array becomes a JSON array.
        assertEquals(3, json.length());
        assertEquals("hero", json.get("name"));
        assertEquals(3, json.get("level"));
        assertEquals("[1,2]", json.get("ids").toString());
    }

    @Test
    public void wrapConvertsByType() {
        // null maps to JSONObject.NULL. Lists, maps and arrays of objects or primitives become
        // JSON recursively, nested ones included. Numbers and strings come back unchanged, and
        // another CharSequence comes back as its String.
        assertSame(JSONObject.NULL, wrap(null));
        assertEquals("[1,\"a\"]", wrap(Arrays.asList(1, "a")).toString());
        assertEquals("{\"k\":[true]}", wrap(Collections.singletonMap("k", new boolean[] {true})).toString());
        assertEquals("[[1,2],[\"x\"]]", wrap(new Object[] {new long[] {1, 2}, new String[] {"x"}}).toString());
        assertEquals(7, wrap(7));
        assertEquals("s", wrap("s"));
        assertEquals("sb", wrap(new StringBuilder("sb")));
        // A Bundle is none of the handled kinds, so wrap gives null.
        assertNull(wrap(new Bundle()));
        // toJSONArray throws on a String, which is not an array.
        assertThrows(JSONException.class, () -> CustomUnityPlayerActivity.toJSONArray("s"));
    }

    @Test
    public void failedResumeRestartsTheApp() {
        CustomUnityPlayerActivity activity = launch(null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // After a normal launch, no alarm is set and the process is alive.
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // A proxy callback that throws only from onActivityResumed, so the base onResume fails
        // when it dispatches to the callbacks; every other callback returns null.
        app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onActivityResumed")) {
                        throw new IllegalStateException("resume failed");
                    }
                    return null;
                }));
        // The test continues past this call only if the activity catches the failure.
        activity.onResume();
        // The alarm's PendingIntent carries the package launch intent, which names this activity.
        Intent restart = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(CustomUnityPlayerActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
