package com.unity3d.player;

import android.app.Activity;

/** Stand-in for the Unity player's activity: a plain Activity, no engine. */
public class UnityPlayerActivity extends Activity {
}
