/*
 * Wraps Firebase Analytics in a lazily created singleton. Each log method passes the event name
 * and any parameter name through getFAString. It then logs the event with either no extras or a
 * Bundle holding one string, boolean or int value.
 */
package offo.vl.ru.offo;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FA {
    private static volatile FA sInstance;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Double-checked locking: volatile on sInstance makes a fully built instance visible to other
     * threads, and only the first caller's context is used.
     */
    public static FA getInstance(Context context){
        if(sInstance == null){
            synchronized (FA.class) {
                if(sInstance == null) {
                    sInstance = new FA(context);
                }
            }
        }
        return sInstance;
    }

    public FA(Context context){
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String eventName){
        // Logging is skipped quietly when no analytics instance was obtained.
        if (this.mFirebaseAnalytics != null) {
            this.mFirebaseAnalytics.logEvent(getFAString(eventName), null);
        }
    }

    public void logEventWParam(String eventName, String paramName, String paramValue){
        Bundle bundle = new Bundle();
        bundle.putString(getFAString(paramName), paramValue);

        if (this.mFirebaseAnalytics != null) {
            this.mFirebaseAnalytics.logEvent(getFAString(eventName), bundle);
        }
    }

    public void logEventWParam(String eventName, String paramName, boolean paramValue){
        Bundle bundle = new Bundle();
        bundle.putBoolean(getFAString(paramName), paramValue);

        if (this.mFirebaseAnalytics != null) {
            this.mFirebaseAnalytics.logEvent(getFAString(eventName), bundle);
        }
    }

    public void logEventWParam(String eventName, String paramName, int paramValue){
        Bundle bundle = new Bundle();
        bundle.putInt(getFAString(paramName), paramValue);

        if (this.mFirebaseAnalytics != null) {
            this.mFirebaseAnalytics.logEvent(getFAString(eventName), bundle);
        }
    }

    /**
     * Spaces become underscores and hyphens are dropped before the result is cut to 40 characters;
     * e.g. "my event-name" becomes "my_eventname".
     */
    private String getFAString(String in){
        String r = in
                .replace(' ', '_')
                .replace("-", "");

        if(r.length() > 40){
            return r.substring(0, 40);
        }

        return r;
    }
}
