/*
 * Expand/collapse arrow for a group row. It inflates an image into its owner view, plays an
 * animated drawable from one arrow state to the other when asked to animate, and otherwise shows
 * the matching static icon.
 */
package offo.vl.ru.offo.ui.help;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import offo.vl.ru.offo.R;

class ExpandableItemIndicatorImplAnim extends ExpandableItemIndicator.Impl {
    private AppCompatImageView mImageView;

    @Override
    public void onInit(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator owner) {
        final int layout = R.layout.widget_expandable_item_indicator;
        final LayoutInflater inflater = LayoutInflater.from(context);
        final ViewGroup parent = owner;
        // With attachToRoot true, the layout is added straight into the owner and the owner is
        // returned, so image_view is searched inside the owner.
        final View itemView = inflater.inflate(layout, parent, true);

        mImageView = itemView.findViewById(R.id.image_view);
    }

    @Override
    public void setExpandedState(boolean expanded, boolean animate) {
        if (animate) {
            final int res = expanded ? R.drawable.ic_expand_more_to_expand_less : R.drawable.ic_expand_less_to_expand_more;

            mImageView.setImageResource(res);

            // A new image is set on every call, and its drawable is cast to Animatable and
            // started, so each toggle plays the transition from its first frame.
            final Drawable drawable = mImageView.getDrawable();

            ((Animatable) drawable).start();
        } else {
            // Without animation the static icon of the current state is shown.
            final int res = expanded ? R.drawable.ic_expand_less : R.drawable.ic_baseline_expand_more_24;

            mImageView.setImageResource(res);
        }
    }
}
