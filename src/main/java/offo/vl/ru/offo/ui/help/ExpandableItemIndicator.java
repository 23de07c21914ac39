/*
 * An expand arrow as a FrameLayout that hands its work to one of two Impl strategies, chosen by
 * API level when it is constructed. The animated one is used on Lollipop (API 21) and later, the
 * plain one below. onInit lets the chosen Impl read attributes and fill this view.
 * setExpandedState only forwards to it.
 */
package offo.vl.ru.offo.ui.help;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Arrow of a help group row; animated where the platform has animated vector drawables.
 */
public class ExpandableItemIndicator extends FrameLayout {

    static abstract class Impl {
        public abstract void onInit(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator owner);

        public abstract void setExpandedState(boolean expanded, boolean animate);
    }

    private Impl mImpl;

    public ExpandableItemIndicator(Context context) {
        this(context, null);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mImpl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new ExpandableItemIndicatorImplAnim() : new ExpandableItemIndicatorImplNoAnim();
        // This runs at the end of the constructor, after super, so the Impl receives a fully built
        // FrameLayout as its owner.
        mImpl.onInit(context, attrs, defStyleAttr, this);
    }

    public void setExpandedState(boolean expanded, boolean animate) {
        mImpl.setExpandedState(expanded, animate);
    }
}
