/*
 * Makes a bottom sheet open expanded: before every layout pass it saves the behaviour's current
 * state, rewraps it as STATE_EXPANDED and restores it, then lays out as usual.
 */
package offo.vl.ru.offo.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class ExpandedBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public ExpandedBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {

        //hack
        SavedState savedState = new SavedState(super.onSaveInstanceState(parent, child), STATE_EXPANDED);

        // Restoring before the base layout runs means the sheet is placed at its expanded offset
        // on each layout pass.
        super.onRestoreInstanceState(parent, child, savedState);

        return super.onLayoutChild(parent, child, layoutDirection);
    }
}
