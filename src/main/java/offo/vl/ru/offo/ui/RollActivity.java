/*
 * Shows the reading history of one meter as a scrolling list of cards and lets the user delete a
 * reading from a bottom sheet menu. onCreate reads the meter id, type, address id and room caption
 * from the launching intent. It then themes the toolbar and status bar by meter type and loads
 * rows from CounterValueTable into valueItemList, which the nested adapter shares and renders.
 * Deleting removes both the database row and the adapter row and sets wasdeletion, which makes the
 * up button finish with RESULT_OK. The adapter reads counterType and digitsForValue, so both must
 * be set before the first bind.
 */
package offo.vl.ru.offo.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import offo.vl.ru.offo.FA;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.bottomsheet.Item;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.CounterValueTable;
import offo.vl.ru.offo.model.ValueItem;
import offo.vl.ru.offo.model.comparators.ValueComparator;
import offo.vl.ru.offo.util.Util;

public class RollActivity extends BaseActivity {

    @BindView(R.id.appbar)
    AppBarLayout appbar;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.listValues)
    RecyclerView listValuesRecycleView;

    ValuesListAdapter valuesListAdapter;

    LinearLayoutManager mLayoutManager;

    /**
     * Meter type taken from the intent, defaulting to 0; it picks the colours in fillColorS and
     * the digit count and card text format in onBindViewHolder.
     */
    int counterType;

    /**
     * This same list object is handed to the adapter and refilled in place by reloadValueList, so
     * the activity and the adapter hold one list.
     */
    List<ValueItem> valueItemList = new ArrayList<>();
    long counterId = 0;
    /**
     * Stays -1 when the intent carries no address id; reloadValueList copies it into each
     * ValueItem.
     */
    long addressId = -1;

    public String roomText = "";


    long globalId = 0;
    int globalType = 0;

    /**
     * Only the electricity branch of onBindViewHolder reads this width, and onCreate sets it to 6
     * for those two types.
     */
    int digitsForValue = 8;

    /**
     * Extra keys shared by onCreate and the static getIntent builder.
     */
    public static String INTENT_COUNTER_ID = "counter_id";
    public static String INTENT_ADDRESS_ID = "address_id";
    public static String INTENT_ROOM_TEXT = "room_text";
    public static String INTENT_VALUE_TYPE = "value_type";


    private BottomSheetBehavior mBehavior;
    private BottomSheetDialog mBottomSheetDialog;
    private BottomSheetBehavior mDialogBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roll);
        // Must come after setContentView so the views exist, and before fillColorS, which colours
        // the bound toolbar.
        butterknife.ButterKnife.bind(this);

        // Missing extras fall back to -1 for the address, 0 for type and meter id, and null for
        // roomText, which is then passed to setTitle.
        if (getIntent() != null) {
            addressId = getIntent().getLongExtra(INTENT_ADDRESS_ID, -1);
            roomText = getIntent().getStringExtra(INTENT_ROOM_TEXT);
            counterType = getIntent().getIntExtra(INTENT_VALUE_TYPE, 0);
            counterId = getIntent().getLongExtra(INTENT_COUNTER_ID, 0);
        }
        // types 2 and 3 are electricity meters
        if (counterType == CounterTable.TYPE_ENERGO_DAY
                || counterType == CounterTable.TYPE_ENERGO_NIGHT) {
            digitsForValue = 6;
        }

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(roomText);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_w_close);
        }

        Util.setUpAppBarShadow(appbar);

        // Needs counterType from the intent and the bound toolbar, so it cannot move above either
        // of them.
        fillColorS();

        mLayoutManager = new LinearLayoutManager(this);
        listValuesRecycleView.setLayoutManager(mLayoutManager);
        valuesListAdapter = new ValuesListAdapter(this, valueItemList);
        listValuesRecycleView.setAdapter(valuesListAdapter);

        // Runs after the adapter is set, because reloadValueList pushes the new list straight into
        // it.
        reloadValueList(counterId, counterType);

        OverScrollDecoratorHelper.setUpOverScroll(listValuesRecycleView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

        // Logs the screen opening, with the meter type name as the event parameter.
        FA.getInstance(getApplicationContext()).logEventWParam(getString(R.string.ga_activity_rollactivity),
                getString(R.string.ga_activity_rollactivity),
                CounterTable.getStringCounterNameByID(counterType));


    }


    /**
     * Reads rows synchronously on the caller's thread and closes the cursor after the loop.
     */
    public void reloadValueList(long counterId, int counterType) {

        Cursor cursor;
        List<ValueItem> currentList = new ArrayList<>();
        // Each cursor row becomes one ValueItem; counterType, addressId and counterId come from
        // the activity and the arguments, not from the row.
        cursor = CounterValueTable.getInstance().getByCounterId(counterId);

        while (cursor.moveToNext()) {
            currentList.add(new ValueItem(
                    CounterValueTable.getId(cursor),
                    CounterValueTable.getValueDay(cursor),
                    CounterValueTable.getValueNight(cursor),
                    CounterValueTable.getTimestamp(cursor),
                    counterType,
                    CounterValueTable.getDayZeros(cursor),
                    CounterValueTable.getNightZeros(cursor),
                    addressId,
                    counterId,
                    CounterValueTable.SmsState.fromId(CounterValueTable.getSMSStatus(cursor)),
                    CounterValueTable.OnlineState.fromId(CounterValueTable.getOnlineStatus(cursor)),
                    CounterValueTable.getOnlineMessage(cursor),
                    CounterValueTable.getValueConfirmed(cursor),
                    CounterValueTable.getRawMessage(cursor),
                    CounterValueTable.getRawMessageResource(cursor),
                    CounterValueTable.getErrorCode(cursor)
            ));
        }
        cursor.close();

        // As on the readings screen: differences in cursor order, then sorted newest first.
        ValueItem.refreshDIfferences(currentList);

        // Refills the shared list in place instead of replacing it, so the adapter's reference
        // stays valid.
        valueItemList.clear();
        valueItemList.addAll(currentList);
        Collections.sort(valueItemList, ValueComparator.NEWEST_FIRST);

        // valueItemList is already the adapter's list, so this call mainly triggers
        // notifyDataSetChanged for a full rebind.
        valuesListAdapter.setValueList(valueItemList);
    }

    /**
     * Set once any reading is deleted on this screen; it is read only when the up button finishes
     * the activity.
     */
    boolean wasdeletion = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // RESULT_OK is reported only after a deletion; otherwise the result stays at its
            // default.
            if (wasdeletion) {
                setResult(RESULT_OK);
            }
            finish();
        }


        // super still runs after finish for the home item, and it is the only handling for every
        // other item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the type, meter id and room text; no address id is put, so onCreate reads -1 for it.
     */
    public static Intent getIntent(final Context context, final int valueType, final long counterId,
                                   final String roomText) {
        final Intent result = new Intent(context, RollActivity.class);
        result.putExtra(INTENT_VALUE_TYPE, valueType);
        result.putExtra(INTENT_COUNTER_ID, counterId);
        result.putExtra(INTENT_ROOM_TEXT, roomText);
        return result;
    }


    /**
     * Binds each ValueItem to a card_value layout, reading counterType, digitsForValue and
     * colorRes from the enclosing activity.
     */
    public class ValuesListAdapter extends RecyclerView.Adapter {
        private List<ValueItem> itemsList;
        private final Context context;

        public ValuesListAdapter(final Context context, final List<ValueItem> itemLists) {
            this.context = context;
            itemsList = itemLists;
        }

        public void setValueList(List<ValueItem> valueList) {
            itemsList = valueList;
            notifyDataSetChanged();
        }

        /**
         * Removes the item from the backing list, which is the activity's valueItemList, and
         * animates only that row out.
         */
        public void remove(int position) {
            itemsList.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public int getItemCount() {
            return itemsList == null ? 0 : itemsList.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so they shift whenever a row is removed.
            return position;
        }

        @Override
        public ValueItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ValueItemHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_value, parent, false));
        }

        /**
         * Holds the card's views and the item last bound to it; the view tags itself with the
         * holder so code that has only the view can reach it.
         */
        public class ValueItemHolder extends RecyclerView.ViewHolder {

            public ValueItem valueItem;

            public TextView topText;

            public TextView bottomTextLeft;

            public TextView bottomTextRight;

            public ImageView status;

            public ImageView iconMore;


            public ValueItemHolder(final View itemView) {
                super(itemView);
                topText = itemView.findViewById(R.id.topText);
                bottomTextLeft = itemView.findViewById(R.id.bottomTextLeft);
                bottomTextRight = itemView.findViewById(R.id.bottomTextRight);
                status = itemView.findViewById(R.id.status);
                iconMore = itemView.findViewById(R.id.iconMore);

                itemView.setTag(this);

            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ValueItemHolder valueItemHolder = (ValueItemHolder) holder;

            String topText = "";
            String bottomDifText = "";

            if (counterType == CounterTable.TYPE_ENERGO_DAY
                    || counterType == CounterTable.TYPE_ENERGO_NIGHT) {
                topText = Util.getZeroLeadingValue(itemsList.get(position).valueDay, digitsForValue, true, itemsList.get(position).zeros);
                if (itemsList.get(position).valueNight != 0) {
                    topText += " / " + Util.getZeroLeadingValue(itemsList.get(position).valueNight, digitsForValue, true, itemsList.get(position).zerosNight);
                }

                // The difference line appears when either difference is non-zero; a zero
                // valueNight drops the night part even when diffNight is not zero.
                if (itemsList.get(position).diffDay != 0 || itemsList.get(position).diffNight != 0) {
                    if (itemsList.get(position).valueNight != 0) {
                        bottomDifText = itemsList.get(position).diffDay + " / " + itemsList.get(position).diffNight + " kWh";
                    } else {
                        bottomDifText = itemsList.get(position).diffDay + " kWh";
                    }

                }
            } else {
                // Other types let the item format its own value, and diffDay is divided by 1000
                // for display, so a diffDay of 1500 shows as = 1.5 followed by the unit.
                topText = itemsList.get(position).getValueTextWithLeadingZeros(true);

                if (itemsList.get(position).diffDay != 0) {
                    String unit = "m" + (char) 0x00B3;
                    bottomDifText = "= " + itemsList.get(position).diffDay / 1000f + " " + unit;
                }
            }

            valueItemHolder.bottomTextLeft.setTextColor(getResources().getColor(colorRes));
            valueItemHolder.topText.setText(topText);

            valueItemHolder.bottomTextLeft.setText(bottomDifText);
            // Holders are recycled, so visibility is set both ways; an empty difference line
            // collapses with GONE.
            if (bottomDifText.isEmpty()) {
                valueItemHolder.bottomTextLeft.setVisibility(View.GONE);
            } else {
                valueItemHolder.bottomTextLeft.setVisibility(View.VISIBLE);
            }

            valueItemHolder.bottomTextRight.setText(Util.getDateShort(itemsList.get(position).timestamp));
            // Resource 0 clears the image, so only readings in the STATUS_OK_SENDED state show the
            // sent icon.
            valueItemHolder.status.setImageResource(itemsList.get(position).getValueSendStatus() == ValueItem.ValueState.STATUS_OK_SENDED ? R.drawable.ic_datasent : 0);
            // The listener reads the holder's valueItem and layout position at click time, so it
            // sees the item assigned just below and the row's current position after earlier
            // removals.
            valueItemHolder.iconMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showMenuSheet(MenuSheetView.MenuType.LIST, context,
                            valueItemHolder.valueItem, valueItemHolder.getLayoutPosition()
                    );
                }
            });
            valueItemHolder.valueItem = itemsList.get(position);

        }

    }

    /**
     * Cold-water defaults; fillColorS resets every field to these before choosing per type.
     */
    int captionId = R.string.help_hint_watercold;
    int colorValueEditDayHint = R.color.design_hint_zero_coldw;

    int colorRes = R.color.design_cold_water;
    int colorStatusRes = R.color.design_cold_water_dark;
    int valueAreaRes = R.color.design_cold_water;
    int editColor = R.color.white;
    int colorHightlight = R.color.design_energy_accent;

    /**
     * Any type other than hot water or the two electricity types keeps the cold-water scheme. Only
     * colorRes and colorStatusRes are applied here; colorRes is also read when cards are bound.
     */
    void fillColorS() {
        captionId = R.string.help_hint_watercold;
        colorValueEditDayHint = R.color.design_hint_zero_coldw;

        colorRes = R.color.design_cold_water;
        colorStatusRes = R.color.design_cold_water_dark;
        valueAreaRes = R.color.design_cold_water;
        editColor = R.color.white;
        colorHightlight = R.color.design_energy_accent;

        switch (counterType) {
            case CounterTable.TYPE_HOT_WATER:
                colorRes = R.color.design_hot_water;
                colorStatusRes = R.color.design_hot_water_dark;
                valueAreaRes = R.color.design_hot_water;
                colorValueEditDayHint = R.color.design_hint_zero_hotw;

                captionId = R.string.help_hint_waterhot;
                break;
            case CounterTable.TYPE_ENERGO_DAY:
            case CounterTable.TYPE_ENERGO_NIGHT:
                colorRes = R.color.design_energy;
                colorStatusRes = R.color.design_energy_dark;
                valueAreaRes = R.color.design_energy;
                editColor = R.color.white;
                colorValueEditDayHint = R.color.design_hint_zero_energy;
                colorHightlight = R.color.design_energy_accent;

                captionId = R.string.help_hint_electricity;
                break;
        }

        toolbar.setBackgroundColor(getResources().getColor(colorRes));

        fillStatusBarColorIfNeeded(colorStatusRes);
    }

    void fillStatusBarColorIfNeeded(int color) {
        // Window.setStatusBarColor exists only from API 21.
        getWindow().setStatusBarColor(getResources().getColor(color));    //status bar or the time bar at the top
    }

    /**
     * position must be the row's current adapter position, because deletion removes the row at
     * that index from the list.
     */
    public void showMenuSheet(MenuSheetView.MenuType menuType, final Context context, final ValueItem valueItem, final int position) {
        final BottomSheetLayout bottomSheetLayout = findViewById(R.id.bottomsheet);
        MenuSheetView menuSheetView =
                new MenuSheetView(context, menuType, "Показание", new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.delete) {
                            FA.getInstance(getApplicationContext()).logEvent(RollActivity.this.getString(R.string.ga_option_value_delete_roll));
                            // The database row goes first, then the list row;
                            // notifyItemRangeChanged then rebinds the rows that shifted up after
                            // the removal.
                            CounterValueTable.getInstance().deleteById(valueItem.id);
                            valuesListAdapter.remove(position);
                            valuesListAdapter.notifyItemRangeChanged(position, valuesListAdapter.getItemCount());
                            wasdeletion = true;
                        }
                        // The sheet is dismissed for any menu item, whether or not it deletes.
                        bottomSheetLayout.dismissSheet();
                        return true;
                    }
                });

        menuSheetView.inflateMenu(R.menu.menu_popup_del);
        bottomSheetLayout.showWithSheetView(menuSheetView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds a single-entry list holding a delete icon and its label.
     */
    public List<Item> createDeleteAddressItems() {
        List<offo.vl.ru.offo.bottomsheet.Item> items = new ArrayList<>();
        offo.vl.ru.offo.bottomsheet.Item item = new offo.vl.ru.offo.bottomsheet.Item(R.drawable.ic_delete_small, "Удалить");
        items.add(item);
        return items;
    }

}
