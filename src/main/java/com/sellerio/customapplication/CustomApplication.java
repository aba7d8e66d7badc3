/*
 * Sets up process-wide startup handling: first, if resources are unavailable, it shows a notice
 * and kills its own process. Then it installs a default uncaught-exception handler that wraps the
 * previous one. The wrapper drops certain crashes from threads other than the one that ran
 * onCreate, judged by thread name and top stack frame, and forwards the rest.
 */
package com.sellerio.customapplication;

import android.app.Application;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

public class CustomApplication extends Application {
    private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;
    private long mUIThreadId;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("CustomApplication", "app start...");
        // Runs before handler registration, so a process killed here never installs the wrapper.
        checkAppReplacingState();
        registerExceptionHandling();
    }

    private void checkAppReplacingState() {
        if (getResources() == null) {
            Log.w("CustomApplication", "app is replacing...kill");
            try {
                // A failure to show the notice is ignored so the kill below still runs.
                Toast.makeText(getApplicationContext(), "The game is updating from Google Play now", Toast.LENGTH_LONG).show();
            } catch (Exception unused) {
            }
            Process.killProcess(Process.myPid());
        }
    }

    private void registerExceptionHandling() {
        try {
            this.mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            // Crashes on the thread that ran onCreate are never filtered, only forwarded.
            this.mUIThreadId = Thread.currentThread().getId();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    // Known harmless crashes on background threads are swallowed instead of reported
                    if ((throwable != null && thread.getId() != CustomApplication.this.mUIThreadId && throwable.getStackTrace() != null && throwable.getStackTrace().length > 0 && CustomApplication.this.shouldIgnoreException(thread, throwable)) || CustomApplication.this.mDefaultExceptionHandler == null) {
                        // Also reached when no previous handler was saved, in which case every
                        // uncaught exception ends here unreported.
                        return;
                    }
                    Log.i("CustomApplication", "reporting uncaught exception", throwable);
                    CustomApplication.this.mDefaultExceptionHandler.uncaughtException(thread, throwable);
                }
            });
        } catch (Exception e) {
            Log.w("CustomApplication", "Exception handling failed", e);
        }
    }

    private boolean shouldIgnoreException(Thread thread, Throwable throwable) {
        // Indexing element 0 relies on the caller having checked the trace is non-empty.
        String topFrame = throwable.getStackTrace()[0].toString();
        // A null thread or name becomes an empty string, which matches no name pattern, so only
        // the top frame decides.
        String name = (thread == null || thread.getName() == null) ? "" : thread.getName();
        if (name.contains("GoogleApiHandler") || name.contains("FinalizerWatchdogDaemon") || topFrame.contains("com.google.android.gms") || topFrame.contains("libcore.io.Posix.close") || topFrame.contains("android.os.BinderProxy.destroy") || topFrame.contains("android.media.MediaMetadataRetriever")) {
            return true;
        }
        return false;
    }
}
