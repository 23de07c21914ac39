/*
 * Adds the given global layout callback to the root view's tree observer as soon as it is
 * constructed. unRegisterSoftKeyboardCallback removes that same instance; until it is called, the
 * callback keeps firing on every layout pass.
 */
package offo.vl.ru.offo.util;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Soft-keyboard show/hide listener installed on a screen's root view.
 */
public class SoftKeyboard {

    private final View rootView;
    private final ViewTreeObserver.OnGlobalLayoutListener callback;

    public SoftKeyboard(View rootView, ViewTreeObserver.OnGlobalLayoutListener callback) {
        this.rootView = rootView;
        this.callback = callback;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(callback);
    }

    public void unRegisterSoftKeyboardCallback() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(callback);
    }
}
