// Stand-in for the old support library's android.support.v4.view.ViewCompat, written for this project:
// only the two static members fabprogresscircle 1.01 calls (FABProgressCircle's completion animation).
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static float getElevation(View view) {
        return view.getElevation();
    }

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }
}
