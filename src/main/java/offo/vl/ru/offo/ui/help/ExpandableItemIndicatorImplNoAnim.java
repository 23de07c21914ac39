/*
 * Same expand/collapse arrow as the animated variant, but it swaps between two static icons and
 * never animates.
 */
package offo.vl.ru.offo.ui.help;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import offo.vl.ru.offo.R;

class ExpandableItemIndicatorImplNoAnim extends ExpandableItemIndicator.Impl {
    private AppCompatImageView mImageView;

    @Override
    public void onInit(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator owner) {
        final int layout = R.layout.widget_expandable_item_indicator;
        final LayoutInflater inflater = LayoutInflater.from(context);
        final ViewGroup parent = owner;
        final View itemView = inflater.inflate(layout, parent, true);

        mImageView = itemView.findViewById(R.id.image_view);
    }

    @Override
    public void setExpandedState(boolean expanded, boolean animate) {
        // The animate flag is ignored here: expanded shows ic_expand_less and collapsed shows
        // ic_expand_more.
        final int res = expanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more;

        mImageView.setImageResource(res);
    }
}
