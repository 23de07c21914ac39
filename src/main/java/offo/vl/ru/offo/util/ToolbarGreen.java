/*
 * A Toolbar whose touch methods both return false. Children such as the navigation button still
 * receive events through normal dispatch, but touches none of them handle are not consumed and
 * pass to views behind the toolbar.
 */
package offo.vl.ru.offo.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.Toolbar;

import offo.vl.ru.offo.R;

public class ToolbarGreen extends Toolbar {

    public ToolbarGreen(Context context) {
        this(context, null);
    }

    public ToolbarGreen(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public ToolbarGreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

}
