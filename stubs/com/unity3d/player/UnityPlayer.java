// Stand-in for the Unity engine's UnityPlayer: a message sent to Unity is logged on one line
// instead of reaching a game object.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Unlike the engine, nothing here looks up the named object or method, so a wrong name
        // passes unnoticed.
        Log.i("UnityPlayer", gameObject + " " + methodName + " " + message);
    }
}
