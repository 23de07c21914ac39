/*
 * Shows the user's addresses in a RecyclerView as cards. Each card has the address, a status line,
 * a background colour and an icon that depend on the item, plus a per-address push switch.
 * setAddressList supplies the list and the global push flag, and works out whether there is more
 * than one address, which decides whether the switch row is shown. Tapping a card opens
 * AddAddressActivity for that address. Toggling the switch writes the value to AddressesTable and
 * into the item itself.
 */
package offo.vl.ru.offo.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.model.AddressCompleteItem;
import offo.vl.ru.offo.ui.AddAddressActivity;

public class AddressCompletenessListAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Replaced as a whole by setAddressList. A null list is shown as empty.
     */
    public List<AddressCompleteItem> addressItemList = null;
    boolean isManyAccounts = false;
    boolean isGlobalPushEnabled = false;

    public AddressCompletenessListAdapter(Context context) {
        this.context = context;
    }


    public void setAddressList(List<AddressCompleteItem> addressItemList, boolean isGlobalPushEnabled) {
        this.addressItemList = addressItemList;
        this.isGlobalPushEnabled = isGlobalPushEnabled;
        // For example, one address gives false and hides every switch row, while two or more give
        // true.
        if (addressItemList != null && addressItemList.size() >= 2) isManyAccounts = true;
        else isManyAccounts = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return addressItemList == null ? 0 : addressItemList.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AddressCompleteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_complete_room, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AddressCompleteItem addrerssItem = addressItemList.get(position);

        AddressCompleteHolder h = (AddressCompleteHolder) holder;
        h.textAddress.setText(addrerssItem.getAddress());
        // An empty slug marks an address that failed to resolve: the status line shows a fixed
        // address-format error instead of the city, and the icon below switches to the "off" place
        // icon.
        h.textStatus.setText(addrerssItem.slug.isEmpty() ? "Неверный формат адреса" : addrerssItem.city);



        // The old listener is removed before the switch state is set, so setChecked on a recycled
        // holder cannot fire the previous item's listener and write its id to the database.
        h.switchPushAccount.setOnCheckedChangeListener(null);
        h.accountPushArea.setVisibility(isManyAccounts ? View.VISIBLE : View.GONE);
        // With a single address the checked state is not refreshed, but the row is hidden then.
        if (isManyAccounts) h.switchPushAccount.setChecked(addrerssItem.isPushEnabled);

        // With push disabled globally, the switch still shows each address's own value but cannot
        // be changed.
        h.switchPushAccount.setEnabled(isGlobalPushEnabled);


        // Addresses without a subscription get the highlight colour; subscribed ones stay
        // transparent.
        int statusColor = addrerssItem.isSubscribed ? android.R.color.transparent : R.color.incomplete_address;
        h.area.setBackgroundColor(context.getResources().getColor(statusColor));
        h.roomType.setImageResource(addrerssItem.slug.isEmpty() ? R.drawable.ic_place_off : R.drawable.ic_place_vector);

        h.area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is passed to AddAddressActivity with false as the third argument.
                context.startActivity(AddAddressActivity.getStartIntent(context, addrerssItem, false));
            }
        });
            // The id is captured per bind, so a recycled holder updates the row it currently
            // shows.
            long addressId = addrerssItem.id;
            h.switchPushAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Also changing the item in memory keeps a later rebind in step with the
                    // database without reloading the list.
                    AddressesTable.getInstance().updateAccountPushEnabled(addressId, isChecked);
                    addrerssItem.isPushEnabled = isChecked;
                }

            });

    }


    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever the list is reordered or replaced.
        return position;
    }


    /**
     * Caches the card's views once per inflation. setTag lets code that holds only the view get
     * this holder back.
     */
    public static class AddressCompleteHolder extends RecyclerView.ViewHolder {
        public TextView textAddress;
        public TextView textStatus;
        public SwitchCompat switchPushAccount;
        public View accountPushArea;
        public View area;
        public ImageView iconMore;
        public ImageView roomType;

        public AddressCompleteHolder(View view) {
            super(view);
            textAddress = view.findViewById(R.id.textAddr);
            textStatus = view.findViewById(R.id.textStatus);
            roomType = view.findViewById(R.id.imageRoomType);
            area = view.findViewById(R.id.area);
            iconMore = view.findViewById(R.id.iconMore);
            accountPushArea = view.findViewById(R.id.accountPushArea);
            switchPushAccount = view.findViewById(R.id.switchPushAccount);
            view.setTag(this);
        }
    }
}
