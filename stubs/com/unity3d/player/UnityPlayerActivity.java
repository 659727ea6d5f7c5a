// A plain stand-in for Unity's player activity, written for this project: an ordinary Activity
// that MainActivity extends; it shows no game.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
