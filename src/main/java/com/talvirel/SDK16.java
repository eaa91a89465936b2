package com.talvirel;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * Posts a runnable to the message queue of the given view.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
    /**
     * Plain post: queued like any other message, not timed to a display frame.
     */
    public static void postOnAnimation(View view, Runnable runnable) {
        view.post(runnable);
    }
}
