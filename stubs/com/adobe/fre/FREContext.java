// Stand-in for the AIR runtime's extension API (com.adobe.fre): the context that AIR asks an extension for.
// The host sets its activity; status events go to android.util.Log under the tag FREContext.
package com.adobe.fre;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public abstract class FREContext {
    public static final String LOG_TAG = "FREContext";

    private Activity activity;

    public abstract Map<String, FREFunction> getFunctions();

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    // "layout.web" -> the id of R.layout.web in the activity's package
    public int getResourceId(String name) {
        String[] typeAndName = name.split("\\.", 2);
        return activity.getResources().getIdentifier(typeAndName[1], typeAndName[0], activity.getPackageName());
    }

    /**
     * AIR's runtime queues a StatusEvent on the ActionScript ExtensionContext, but this stub only
     * writes a log line.
     */
    public void dispatchStatusEventAsync(String code, String level) {
        Log.i(LOG_TAG, code + " " + level);
    }
}
