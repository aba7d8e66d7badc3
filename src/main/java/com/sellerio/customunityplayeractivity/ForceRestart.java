/*
 * Restarts the whole app: the package's launch intent is handed to the alarm service to start
 * again shortly, and then the current process kills itself, so the relaunch begins in a new
 * process.
 */
package com.sellerio.customunityplayeractivity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

public class ForceRestart {
    /**
     * Schedules the app's own launch intent to start a moment later, then ends the process.
     */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The alarm belongs to the system service, so it still fires after the process is killed
        // on the next line.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        Process.killProcess(Process.myPid());
    }
}
