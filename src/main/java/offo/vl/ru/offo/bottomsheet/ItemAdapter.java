/*
 * Shows a list of ItemWDisabled rows in a RecyclerView, each inflated from the bottom-sheet row
 * layout with an icon and a title. Each ViewHolder is its own click listener and passes the item
 * it last bound to the current ItemListener. Disabled items are drawn at half opacity and lose
 * their click handler. Holders are recycled, so binding an enabled item restores both.
 */
package offo.vl.ru.offo.bottomsheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import offo.vl.ru.offo.R;
import offo.vl.ru.offo.util.ItemWDisabled;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
    private List<ItemWDisabled> mItems;
    private ItemListener mListener;

    public ItemAdapter(List<ItemWDisabled> items, ItemListener listener) {
        this.mItems = items;
        this.mListener = listener;
    }

    public void setListener(ItemListener listener) {
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottomsheet_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // setData stores the item in the holder before anything else, so a later click reports the
        // item now at this position rather than one bound earlier.
        holder.setData(mItems.get(position), holder.itemView.getContext());
        if (mItems.get(position).disabled) {
            holder.textView.setAlpha(0.5f);
            holder.imageView.setAlpha(0.5f);
            // With no listener on the row view, taps on a disabled row reach neither onClick nor
            // mListener.
            holder.itemView.setOnClickListener(null);
        } else {
            // A holder reused from a disabled row gets its opacity and click handler back.
            holder.textView.setAlpha(1f);
            holder.imageView.setAlpha(1f);
            holder.itemView.setOnClickListener(holder);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public interface ItemListener {
        void onItemClick(Item item);
    }

    /**
     * Declared inner, not static, so onClick reads the adapter's current mListener, which
     * setListener may replace at any time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ItemWDisabled item;
        public ImageView imageView;
        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The holder itself handles clicks. onBindViewHolder removes this handler for disabled
            // items and sets it again for enabled ones.
            itemView.setOnClickListener(this);
            imageView = itemView.findViewById(R.id.bottomHeadImage);
            textView = itemView.findViewById(R.id.bottomHeadText);
        }

        public void setData(ItemWDisabled item, Context context) {
            this.item = item;
            imageView.setImageResource(item.getDrawableResource());
            textView.setText(item.getTitle());

        }

        /**
         * The bound ItemWDisabled is passed where an Item is expected. If no listener is set, the
         * click is ignored.
         */
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(item);
            }
        }
    }
}
