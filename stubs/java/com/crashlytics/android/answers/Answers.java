/*
 * Stand-in for Answers (com.crashlytics.android.answers.Answers), which Maven Central does not serve
 * here. With no analytics server, each custom event is written to android.util.Log.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
