// Stand-in for the Unity engine's UnityPlayerActivity: a plain Activity, so that the project's
// activity runs without the engine.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty body, whereas the engine's class creates and shows the Unity player view.
 */
public class UnityPlayerActivity extends Activity {
}
