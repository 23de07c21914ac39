/*
 * Lists notifications in a RecyclerView, with each card showing the title and the date it was
 * sent. Tapping the item view opens the notification's URL with ACTION_VIEW when one is present.
 * Tapping the root area opens a dialog whose card fillNotifyCard fills with the title, send time,
 * receive time and URL.
 */
package offo.vl.ru.offo.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import offo.vl.ru.offo.R;
import offo.vl.ru.offo.model.NotifyItem;
import offo.vl.ru.offo.util.DialogsHelper;
import offo.vl.ru.offo.util.Util;

public class NotifyListAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * getItemCount reads its size directly, so setNotifyList must be given a non-null list before
     * the adapter is attached.
     */
    private List<NotifyItem> notifyItemList = null;

    public NotifyListAdapter(Context context) {
        this.context = context;
    }


    public void setNotifyList(List<NotifyItem> notifyItemList) {
        this.notifyItemList = notifyItemList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return notifyItemList.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NotifyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_notify_item, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final NotifyItem notifyItem = notifyItemList.get(position);

        NotifyHolder h = (NotifyHolder) holder;

        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null or empty URLs are ignored, so tapping such an item opens nothing.
                if (notifyItem!=null&&notifyItem.url!=null && notifyItem.url.length()>0) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notifyItem.url));
                    v.getContext().startActivity(browserIntent);
                }
            }
        });

        h.textTop.setText(notifyItem.title);
        // The list shows only the date, while the dialog uses Util.getDateTime for full send and
        // receive times.
        h.textStatus.setText(Util.getDate(notifyItem.timestampSended));




        h.iconMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        h.rootArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotifyInfo(notifyItem, v.getContext());
            }
        });

    }

    public void showNotifyInfo(NotifyItem notifyItem, Context context) {

        // Inflated without a parent because the view becomes the dialog's custom content rather
        // than part of the list.
        View card = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.notifyitem_custom_card, null);
        this.fillNotifyCard(card, notifyItem);


        // The dialog has a fixed title, an empty message and the filled card as its view, and it
        // is created and shown at once.
        DialogsHelper.getCustomDialogBuilder(context
                , "Уведомление", "",
                card, null, true).create().show();
    }


    /**
     * Fills the four card text fields in order: title, send time, receive time and URL.
     */
    public void fillNotifyCard(View card, NotifyItem notifyItem) {
        TextView text = card.findViewById(R.id.text);
        TextView text1 = card.findViewById(R.id.text1);
        TextView text2 = card.findViewById(R.id.text2);
        TextView text3 = card.findViewById(R.id.text3);


        text.setText(notifyItem.title);
        text1.setText(Util.getDateTime(notifyItem.timestampSended));
        text2.setText(Util.getDateTime(notifyItem.timestampReceive));
        text3.setText(notifyItem.url);

    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Caches the card's views once per inflation and stores itself as the view's tag.
     */
    public static class NotifyHolder extends RecyclerView.ViewHolder {
        public TextView textTop;
        public TextView textStatus;
        public View area;
        public View rootArea;
        public ImageView iconMore;
        NotifyItem notifyItem;


        public NotifyHolder(View view) {
            super(view);
            textTop = view.findViewById(R.id.textTop);
            textStatus = view.findViewById(R.id.textStatus);
            area = view.findViewById(R.id.area);
            rootArea = view.findViewById(R.id.rootArea);
            iconMore = view.findViewById(R.id.iconMore);

            view.setTag(this);
        }
    }
}
