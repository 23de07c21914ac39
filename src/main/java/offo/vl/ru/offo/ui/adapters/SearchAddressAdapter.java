/*
 * Shows address search results, bolding the part of each result that extends past the typed query.
 * The adapter holds the query text and reads it at bind time. Each row's view carries its
 * SearchItem as a tag, and the holder forwards row clicks to one shared listener, which can read
 * the clicked item from that tag.
 */
package offo.vl.ru.offo.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import offo.vl.ru.offo.R;
import offo.vl.ru.offo.model.SearchItem;

public class SearchAddressAdapter extends RecyclerView.Adapter {
  private List<SearchItem> searchList;
  String editText;
  private final Context context;
  private int lastPosition = -1;
  View.OnClickListener listener;

  public SearchAddressAdapter(Context context, List<SearchItem> searchList,
      View.OnClickListener listener, String editText) {
    this.context = context;
    this.searchList = searchList;
    this.listener = listener;
    this.editText = editText;
  }

  /**
   * Affects only rows bound after this call; no refresh is requested here.
   */
  public void setEditText(String editText) {
    this.editText = editText;
  }

  @Override public int getItemCount() {
    return searchList.size();
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new AddressSearchedViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.card_searched_item, parent, false),
        listener);
  }



  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
    AddressSearchedViewHolder holder = ((AddressSearchedViewHolder) holder1);
    holder.addressTextView.setText(searchList.get(position).displayString);
    // Bolding starts at the query's length, not at a found match. With query "abc" and result
    // "abcdef", characters 3 to 6, "def", are bold. Results no longer than the query, and any
    // result for an empty query, are shown plain.
    if (editText != null && !editText.isEmpty() && searchList.get(position).displayString.length()
        > editText.length()) {
      SpannableStringBuilder boldedText =
          new SpannableStringBuilder(searchList.get(position).displayString);
      boldedText.setSpan(new StyleSpan(Typeface.BOLD), editText.length(),
          searchList.get(position).displayString.length(),
          Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      holder.addressTextView.setText(boldedText);
    } else {
      holder.addressTextView.setText(searchList.get(position).displayString);
    }
    // The tag is what the shared click listener receives through the clicked view.
    holder.itemView.setTag(searchList.get(position));
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public int getItemViewType(int position) {
    // Each position is its own view type, so onCreateViewHolder gets the position as viewType and
    // ignores it, and a holder is reused only for the same position.
    return position;
  }

  // Provide a reference to all view for each data item
  public static class AddressSearchedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView addressTextView;
    View.OnClickListener listener;

    public AddressSearchedViewHolder(View view, View.OnClickListener listener) {
      super(view);
      addressTextView = view.findViewById(R.id.address);
      this.listener = listener;
      view.setOnClickListener(this);
    }

    /**
     * Forwards the row view, whose tag holds the bound SearchItem, to the adapter's listener.
     */
    @Override public void onClick(View view) {
      Log.e("d", "d");
      listener.onClick(view);
    }
  }
}
