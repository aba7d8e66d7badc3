/*
 * Checks what CustomApplication does at start under Robolectric. It should log a message and leave
 * the process alive. The crash handler it installs should drop certain crashes from background
 * threads and pass all others to the handler that was set before it. A base context without
 * resources should make it show a toast and kill the process. Before each test, a recording
 * handler is put in place and onCreate runs again. After each test, the earlier handler is
 * restored.
 */
package com.sellerio.customapplication;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class CustomApplicationTest {
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Crashes the filter passed on to the earlier handler; empty means every one was dropped.
     */
    private final List<Throwable> reported = new ArrayList<>();

    /** Starts the app again with a handler of the test's own as the one it finds. */
    @Before
    public void startWithEarlierHandler() {
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> reported.add(throwable));
        // Robolectric has already run onCreate once; running it again makes the filter it installs
        // find the recording lambda as the handler to pass crashes to.
        RuntimeEnvironment.getApplication().onCreate();
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void appStartLogsAndKillsNothing() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CustomApplication);
        assertEquals("app start...", ShadowLog.getLogsForTag("CustomApplication").get(0).msg);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void crashFilterSwallowsOnlyKnownBackgroundCrashes() {
        Thread.UncaughtExceptionHandler filter = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on these two thread names are dropped whatever their stack holds.
        filter.uncaughtException(new Thread("GoogleApiHandler"), new RuntimeException());
        filter.uncaughtException(new Thread("FinalizerWatchdogDaemon"), new RuntimeException());
        // On any other thread, a crash is dropped only when its top frame is one of these methods.
        for (String frame : new String[] {"com.google.android.gms.Api.run", "libcore.io.Posix.close", "android.os.BinderProxy.destroy", "android.media.MediaMetadataRetriever.release"}) {
            filter.uncaughtException(new Thread("worker"), crashAt(frame));
        }
        assertTrue(reported.isEmpty());

        // The same gms frame is passed on when it comes from the test's own thread, so the thread
        // counts too; Posix.open shows that only close is matched, not every Posix method.
        filter.uncaughtException(Thread.currentThread(), crashAt("com.google.android.gms.Api.run"));
        filter.uncaughtException(new Thread("worker"), crashAt("libcore.io.Posix.open"));
        assertEquals(2, reported.size());
    }

    @Test
    public void updateGuardKillsWhileReplacing() {
        Context replacing = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                return null;
            }
        };
        // A fresh instance rather than the Robolectric application, so its base context can be
        // chosen.
        CustomApplication app = new CustomApplication();
        // attachBaseContext is protected, so it is called by reflection, before onCreate as the
        // system would.
        ReflectionHelpers.callInstanceMethod(app, "attachBaseContext", ClassParameter.from(Context.class, replacing));
        app.onCreate();
        assertEquals("The game is updating from Google Play now", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static RuntimeException crashAt(String frame) {
        int dot = frame.lastIndexOf('.');
        RuntimeException crash = new RuntimeException();
        crash.setStackTrace(new StackTraceElement[] {new StackTraceElement(frame.substring(0, dot), frame.substring(dot + 1), null, 0)});
        return crash;
    }
}
