package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player: an empty view where the game would draw, and
 * UnitySendMessage, which logs each message to the game under the tag TAG instead of handing it to a
 * script, so that a run and a test can read them in order.
 */
public class UnityPlayer extends FrameLayout {
    public static final String TAG = "UnitySendMessage";

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + " " + message);
    }
}
