package offo.vl.ru.offo.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import offo.vl.ru.offo.R;

/**
 * An image view whose onTouchEvent always returns false, so it never takes a touch stream and
 * presses reach the views behind it. The shorter constructors chain to the three-argument one with
 * R.attr.toolbarStyle as the default style.
 */
public class TransparentTouchView extends AppCompatImageView {

    public TransparentTouchView(Context context) {
        this(context, null);
    }

    public TransparentTouchView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public TransparentTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

}
