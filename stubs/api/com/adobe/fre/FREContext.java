/*
 * Stand-in for Adobe AIR's native extension context (com.adobe.fre, no public artifact): the
 * runtime asks it for its functions and hands it the AIR app's activity (here the host code that
 * plays the runtime calls setActivity).
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
    private Activity activity;

    /** The functions the ActionScript side may call, by name. */
    public abstract Map<String, FREFunction> getFunctions();

    /** Called by the runtime when the ActionScript side disposes the context. */
    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    /** Runtime side: the activity of the AIR app running this context. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
