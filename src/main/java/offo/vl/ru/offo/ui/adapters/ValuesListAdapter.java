/*
 * Binds a list of meter readings for one counter to RecyclerView cards, using a single-value card
 * or a day/night card depending on the counter's type. The constructor and update() store the
 * list, counter, padding width and address in fields that getItemViewType, getItemCount and
 * onBindViewHolder read on every pass. Binding formats each reading and its change, shows the send
 * and confirmation state, and wires taps to the owning activity and to the IValueItemPress menu
 * callback. remove and updateConfirmed change the stored list in place.
 */
package offo.vl.ru.offo.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.bus.events.ConfirmedValue;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.model.AddressItem;
import offo.vl.ru.offo.model.CounterItem;
import offo.vl.ru.offo.model.ValueItem;
import offo.vl.ru.offo.ui.CounterFillActivity;
import offo.vl.ru.offo.util.Util;

/**
 * Declared as a raw RecyclerView.Adapter, so onBindViewHolder casts the holder to the class
 * matching the view type it computes itself.
 */
public class ValuesListAdapter extends RecyclerView.Adapter {

    /**
     * The owning screen: a tap on a row collapses it, and it is passed on to the menu callback.
     */
    private final CounterFillActivity activityCounterFill;
    /**
     * Called with the item and its current layout position when a row's more icon is tapped.
     */
    public final IValueItemPress menuholder;
    /**
     * The list is held by reference, not copied. It may be null, and getItemCount then reports
     * zero rows.
     */
    private List<ValueItem> itemsList = new ArrayList<>();
    CounterItem counterItem;
    /**
     * Padding width passed to Util.getZeroLeadingValue for energy readings.
     */
    int digitsForValue;
    int topPartColorRes;
    /**
     * True when the address city equals a fixed name. It is only assigned when an address is
     * given.
     */
    boolean isKhab = false;
    AddressItem addressItem;

    /**
     * Replaces all display state in place. No notify call is made here, so rows already on screen
     * keep their old binding until the adapter is refreshed. When addressItem is null, isKhab
     * keeps whatever value it already had.
     */
    public void update(List<ValueItem> itemsList, CounterItem counterItem, int digitsForValue, int topPartColorRes, AddressItem addressItem) {
        this.itemsList = itemsList;
        this.counterItem = counterItem;
        this.digitsForValue = digitsForValue;
        this.topPartColorRes = topPartColorRes;
        this.addressItem = addressItem;
        if (addressItem != null) {
            isKhab = addressItem.city.equals("Хабаровск");
        }
    }

    /**
     * Removes the item from the shared list and animates only that row. A position outside the
     * list throws from List.remove before any notify call is made.
     */
    public void remove(int position) {
        itemsList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id changes when a row above it is removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the counter, not on the item, so every row shares one layout.
        // counterItem must be non-null once the list has rows.
        if (counterItem.counterType == CounterTable.TYPE_ENERGO_NIGHT) {
            return Constants.TYPE_VALUE_VIEW_2_TWICED;
        }
        return Constants.TYPE_VALUE_VIEW_1_SINGLE;
    }

    @Override
    public int getItemCount() {
        if (itemsList == null) {
            return 0;
        }
        return itemsList.size();
    }

    /**
     * Holder for the one-value card. valueItem is filled at the end of each bind, so the click
     * handlers read the item the row currently shows.
     */
    public class ValueItemHolderSingle extends RecyclerView.ViewHolder {
        public TextView topText, bottomTextLeft, bottomTextRight, bottomTextRightUpper;
        public ImageView status, iconMore;
        View root;
        public ValueItem valueItem;

        public ValueItemHolderSingle(View view) {
            super(view);
            topText = view.findViewById(R.id.topText);
            bottomTextLeft = view.findViewById(R.id.bottomTextLeft);
            bottomTextRight = view.findViewById(R.id.bottomTextRight);
            bottomTextRightUpper = view.findViewById(R.id.bottomTextRightUpper);
            status = view.findViewById(R.id.status);
            iconMore = view.findViewById(R.id.iconMore);
            root = view.findViewById(R.id.root);
            // Tagging the view with its holder lets code that holds only the view get back to the
            // holder.
            view.setTag(this);
        }
    }

    /**
     * Holder for the two-value card used for night-rate energy counters.
     */
    public class ValueItemHolderTwice extends RecyclerView.ViewHolder {
        public TextView valueDay, diffDay, diffPercentDay, diffNight, valueNight, diffPercentNight, date;
        public ImageView status, iconMore;
        public View root;
        public ValueItem valueItem;

        public ValueItemHolderTwice(View view) {
            super(view);
            valueDay = view.findViewById(R.id.valueDay);
            diffDay = view.findViewById(R.id.diffDay);
            diffPercentDay = view.findViewById(R.id.diffPercentDay);
            diffNight = view.findViewById(R.id.diffNight);
            valueNight = view.findViewById(R.id.valueNight);
            diffPercentNight = view.findViewById(R.id.diffPercentNight);
            date = view.findViewById(R.id.date);
            status = view.findViewById(R.id.status);
            iconMore = view.findViewById(R.id.iconMore);
            root = view.findViewById(R.id.root);
            view.setTag(this);
        }
    }

    /**
     * Takes the same state as update(), plus the activity and the menu callback, which are fixed
     * for the adapter's lifetime.
     */
    public ValuesListAdapter(CounterFillActivity activityCounterFill, IValueItemPress menuholder, List<ValueItem> itemsList, CounterItem counterItem, int digitsForValue, int topPartColorRes,
                             AddressItem addressItem) {
        this.activityCounterFill = activityCounterFill;
        this.itemsList = itemsList;
        this.counterItem = counterItem;
        this.menuholder = menuholder;
        this.digitsForValue = digitsForValue;
        this.topPartColorRes = topPartColorRes;
        this.addressItem = addressItem;
        if (addressItem != null) {
            isKhab = addressItem.city.equals("Хабаровск");
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any other view type, including the day/night constant, gets the two-value card.
        if (viewType == Constants.TYPE_VALUE_VIEW_1_SINGLE) {
            return new ValueItemHolderSingle(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_value, parent, false));
        } else return new ValueItemHolderTwice(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_value_twice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderN, int position) {
        // The casts below rely on this matching the type the holder was created with. That holds
        // as long as counterItem's type has not changed since then.
        int viewType = getItemViewType(position);
        String topText, bottomText;
        ValueItem valueItem = itemsList.get(position);
        // A null entry returns early, so the recycled holder keeps its previous text and
        // listeners.
        if (valueItem == null) {
            return;
        }
        if (viewType == Constants.TYPE_VALUE_VIEW_1_SINGLE) {
            ValueItemHolderSingle holder = (ValueItemHolderSingle) holderN;
            // Energy changes are whole kWh written with a fixed comma suffix. For example, diffDay
            // 125 gives "125,0 kWh".
            if (counterItem.counterType == CounterTable.TYPE_ENERGO_NIGHT || counterItem.counterType == CounterTable.TYPE_ENERGO_DAY) {
                topText = Util.getZeroLeadingValue(valueItem.valueDay, digitsForValue, true, valueItem.zeros);
                if (valueItem.diffDay != 0) {
                    bottomText =  valueItem.diffDay + ",0 kWh";
                } else {
                    bottomText = "0 kWh";
                }
            } else {
                topText = valueItem.getValueTextWithLeadingZeros(true);
                String unit;
                if (counterItem.counterType == CounterTable.TYPE_HEATER) {
                    unit = "Гкал";
                } else {
                    unit = "m³";
                }
                if (valueItem.diffDay != 0) {
                    // The change is divided by 1000, so diffDay 1500 becomes 1.5. It prints as
                    // "1,5" or "1.5" depending on the device locale, while the zero case is always
                    // written with a comma.
                    bottomText = NumberFormat.getInstance(Locale.getDefault()).format(valueItem.diffDay / 1000f) + " " + unit;
                } else {
                    bottomText =  "0,0 " + unit;
                }
            }
            // A value of -1 marks a missing change. The text is still set below but hidden, and
            // INVISIBLE keeps the label's space in the layout.
            if (valueItem.diffDay == -1) {
                holder.bottomTextRightUpper.setVisibility(View.INVISIBLE);
            } else {
                holder.bottomTextRightUpper.setVisibility(View.VISIBLE);
            }
            if (valueItem.diffDayPercent == -1) {
                holder.bottomTextRight.setVisibility(View.INVISIBLE);
            } else {
                holder.bottomTextRight.setVisibility(View.VISIBLE);
            }
            String sign = "";
            // A negative percent already carries its minus sign, and zero gets no sign.
            if (valueItem.diffDayPercent > 0) {
                sign = "+";
            }
            holder.bottomTextRight.setText(sign + valueItem.diffDayPercent + "%");
            holder.topText.setText(topText);
            // This check reads the item's own type, not the counter's. The last three digits
            // become the fractional part: "012345" becomes "012,345", while "45" is padded to
            // "045" and shown as "0,045".
            if (valueItem.counterType == CounterTable.TYPE_COLD_WATER ||
                    valueItem.counterType == CounterTable.TYPE_HOT_WATER ||
                    valueItem.counterType == CounterTable.TYPE_HEATER ||
                    valueItem.counterType == CounterTable.TYPE_GAS) {
                int n;
                String textTopText;
                if (topText.length() > 3) {
                    textTopText = topText.substring(0, topText.length() - 3) + "," + topText.substring(topText.length() - 3);
                } else {
                    n = 3 - topText.length();
                    for (int i=0; i<n; i++) {
                        topText = "0" + topText;
                    }
                    textTopText = "0," + topText;
                }
                holder.topText.setText(textTopText);
            } else if (valueItem.counterType == CounterTable.TYPE_ENERGO_DAY) {
                // толко целое значение без дробной части
                String textV = holder.topText.getText().toString() + ",0";
                // This appends to the text set a few lines above, so it must run after that
                // setText. For example, a shown "123" becomes "123,0".
                holder.topText.setText(textV);
            }
            holder.bottomTextRightUpper.setText(bottomText);
            String dateString = Util.getDateShort(valueItem.timestamp);
            holder.bottomTextLeft.setText(dateString);
            // Only sent readings get an icon, green once confirmed. Resource 0 leaves the icon
            // empty, which clears an icon left by a recycled row.
            int status = 0;
            if (valueItem.getValueSendStatus() == ValueItem.ValueState.STATUS_OK_SENDED) {
                status = valueItem.isValueConfirmed ? R.drawable.ic_receipt_green : R.drawable.ic_receipt_colored;
            }
            holder.status.setImageResource(status);
            // The listener is set or cleared on every bind because holders are reused. Returning
            // false leaves the long press unconsumed.
            if (valueItem.isValueConfirmed) {
                holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Toast.makeText(v.getContext(), "Показание подтверждено", Toast.LENGTH_LONG).show();
                        return false;
                    }
                });
            } else {
                holder.root.setOnLongClickListener(null);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        activityCounterFill.setColapsed(true);
                }
            });

            // The item and position are read at tap time, not at bind time, so the menu gets
            // whatever item the row shows when it is tapped.
            holder.iconMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        menuholder.valueItemMenu(activityCounterFill, holder.valueItem, holder.getLayoutPosition());
                }
            });
            holder.valueItem = valueItem;
        } else {
            ValueItemHolderTwice holder = (ValueItemHolderTwice) holderN;
            // Both values are padded to the same width using the item's zeros setting. The ",0"
            // suffix added below marks whole kWh.
            topText = Util.getZeroLeadingValue(valueItem.valueDay, digitsForValue, false, itemsList.get(position).zeros);
            bottomText = Util.getZeroLeadingValue(valueItem.valueNight, digitsForValue, false, itemsList.get(position).zeros);
            holder.valueDay.setText(topText + ",0");
            holder.valueNight.setText(bottomText + ",0");

            // The day and night change labels show or hide together. They are hidden only when
            // both sides are -1.
            if (valueItem.diffDay == -1 && valueItem.diffNight == -1) {
                holder.diffDay.setVisibility(View.INVISIBLE);
                holder.diffNight.setVisibility(View.INVISIBLE);
            } else {
                holder.diffDay.setVisibility(View.VISIBLE);
                holder.diffNight.setVisibility(View.VISIBLE);
            }
            holder.diffDay.setText( valueItem.diffDay + ",0 kWh");
            holder.diffNight.setText( valueItem.diffNight + ",0 kWh");

            String daySign = "";
            if (valueItem.diffDayPercent > 0) {
                daySign = "+";
            }
            String nightSign = "";
            if (valueItem.diffNightPercent > 0) {
                nightSign = "+";
            }
            // The percent labels follow the same rule: they are hidden only when both percents are
            // -1.
            if (valueItem.diffDayPercent == -1 && valueItem.diffNightPercent == -1) {
                holder.diffPercentDay.setVisibility(View.INVISIBLE);
                holder.diffPercentNight.setVisibility(View.INVISIBLE);
            } else {
                holder.diffPercentDay.setVisibility(View.VISIBLE);
                holder.diffPercentNight.setVisibility(View.VISIBLE);
            }
            holder.diffPercentDay.setText(daySign + valueItem.diffDayPercent + "%");
            holder.diffPercentNight.setText(nightSign + valueItem.diffNightPercent + "%");
            holder.date.setText(Util.getDateShort(valueItem.timestamp));
            int res = 0;
            // Same icon rule as the single card: no icon until the reading is sent, then green
            // once confirmed.
            if (itemsList.get(position).getValueSendStatus() == ValueItem.ValueState.STATUS_OK_SENDED) {
                res = valueItem.isValueConfirmed ? R.drawable.ic_receipt_green : R.drawable.ic_receipt_colored;
            }
            holder.status.setImageResource(res);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activityCounterFill.setColapsed(true);
                }
            });
            holder.iconMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the single card, this card ignores the tap while the reading is still
                    // being sent.
                    if (holder.valueItem.getValueSendStatus() != ValueItem.ValueState.STATUS_INPROGRESS) {
                        menuholder.valueItemMenu(activityCounterFill, holder.valueItem, holder.getLayoutPosition());
                    }
                }
            });
            if (valueItem.isValueConfirmed) {
                holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Toast.makeText(v.getContext(), "Приём показаний подтверждён", Toast.LENGTH_LONG).show();
                        return false;
                    }
                });
            } else {
                holder.root.setOnLongClickListener(null);
            }
            holder.valueItem = valueItem;
        }
    }

    /**
     * Items are matched by day value alone, so every item with the same valueDay is marked.
     * Nothing is notified, so rows already shown change only when they are next bound.
     */
    public void updateConfirmed(ConfirmedValue cv) {
        for (int i = 0; i < itemsList.size(); i++) {
            ValueItem valueItem = itemsList.get(i);
            if (valueItem.valueDay == cv.dayValue) {
                valueItem.isValueConfirmed = true;
            }
        }
    }
}
