/*
 * Shows one room's counters in a ViewPager, one CounterPartFragment per counter, and keeps the
 * views shared by all pages in step with the selected one: app bar and status bar colours, the
 * history list, the chevrons, the send button's progress ring and a single snack. Pages call the
 * public update and show methods, and each of them first checks through isCurrent that the caller
 * is the page on screen. The history is rebuilt from CounterValueTable on page change, after the
 * settings or history screens return, after a delete, and on send progress events from the bus.
 * The activity is registered on the bus only between onResume and onPause.
 */
package offo.vl.ru.offo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.github.jorgecastilloprz.FABProgressCircle;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.bottomsheet.Item;
import offo.vl.ru.offo.bottomsheet.ItemAdapter;
import offo.vl.ru.offo.bus.BusProvider;
import offo.vl.ru.offo.bus.BusUpdateProgressOnly;
import offo.vl.ru.offo.bus.events.ConfirmedValue;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.CounterValueTable;
import offo.vl.ru.offo.model.AddressItem;
import offo.vl.ru.offo.model.CounterItem;
import offo.vl.ru.offo.model.ValueItem;
import offo.vl.ru.offo.model.comparators.ValueComparator;
import offo.vl.ru.offo.ui.adapters.CountersListAdapter;
import offo.vl.ru.offo.ui.adapters.IValueItemPress;
import offo.vl.ru.offo.ui.adapters.ValuesListAdapter;
import offo.vl.ru.offo.ui.fragment.CounterPartFragment;
import offo.vl.ru.offo.util.BehavoiurWrapper;
import offo.vl.ru.offo.util.BottomSheetUtil;
import offo.vl.ru.offo.util.DialogsHelper;
import offo.vl.ru.offo.util.ItemWDisabled;
import offo.vl.ru.offo.util.Util;

/**
 * Readings of one room: a page per counter (CounterPartFragment) with its last reading and send
 * state, the selected counter's history below, the send button with its progress ring, and the
 * snacks that report a send. The pages report through the update and show methods; only the page
 * on screen changes the shared views.
 */
public class CounterFillActivity extends BaseActivity implements IValueItemPress {

    /**
     * Extra keys read in onCreate; a missing room, address or selected counter id reads as -1.
     */
    public static String INTENT_ROOM_ID = "intent_room_id";
    public static String INTENT_ADDRESS_ID = "intent_address_id";
    public static String INTENT_ROOM_TEXT = "intent_room_text";
    public static String INTENT_SELECTED_COUNTER = "intent_selected_counter";

    /**
     * Used both for the counter settings screen and the history screen; onActivityResult handles
     * both the same way.
     */
    static final int REQ_CODE_UPDATE_COUNTER = 1;

    /**
     * Colours by counter type 0..5: cold water, hot water, electricity (one and two tariffs), gas,
     * heat.
     */
    static final int[] FIRST_COLORS = {R.color.design_cold_water, R.color.design_hot_water, R.color.design_energy,
            R.color.design_energy, R.color.design_gas, R.color.design_heater};
    /**
     * Same order as FIRST_COLORS. The arrays are indexed by the counter type itself, so a type
     * outside 0 to 5 throws ArrayIndexOutOfBoundsException.
     */
    static final int[] SECOND_COLORS = {R.color.design_cold_water_dark, R.color.design_hot_water_dark, R.color.design_energy_dark,
            R.color.design_energy_dark, R.color.design_gas_dark, R.color.design_heater_dark};
    static final int[] THIRD_COLORS = {R.color.counter_fill_cold_water_area, R.color.counter_fill_hot_water_area, R.color.counter_fill_energy_area,
            R.color.counter_fill_energy_area, R.color.counter_fill_gas_area, R.color.counter_fill_heater_area};

    AppBarLayout appbar;
    View mBottomSheet;
    CollapsingToolbarLayout collapsingToolbarLayout;
    TabLayout tabLayout;
    Toolbar toolbar;
    TextView toolbarTitle;
    CoordinatorLayout main_content;
    View viewPagerContainer;
    ViewPager countersViewPager;
    FABProgressCircle sendValueProgressCircle;
    FloatingActionButton sendValueButton;
    RecyclerView listValuesRecycleView;
    View detailsArea;
    View areaOperations;
    View areaReport;
    View areaNoReportYet;
    ImageButton moveLeft;
    ImageView moveRight;
    View moveLeftArea;
    View moveRightArea;
    View hintTop;
    View hintBottom;
    View textAction;

    long roomId = -1;
    long addressId = -1;
    public String roomText = "";
    AddressItem addressItem;

    /**
     * The room's counters in the order the pager shows them; a pager position is an index into
     * this list, and the same list is handed to the pager adapter.
     */
    final List<CounterItem> counterItems = new ArrayList<>();
    final List<ValueItem> valueItemList = new ArrayList<>();
    CountersListAdapter countersListAdapter;
    ValuesListAdapter valuesListAdapter;
    /**
     * The one snack on screen. showSnack dismisses it before making a new one, so pages never
     * stack snacks.
     */
    Snackbar currentSnack;
    /**
     * Holds the bottom sheet behaviour so a menu click can hide the sheet it came from.
     */
    BehavoiurWrapper behavoiurWrapper = new BehavoiurWrapper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counter_fill);
        ButterKnife.bind(this);

        roomId = getIntent().getLongExtra(INTENT_ROOM_ID, -1);
        addressId = getIntent().getLongExtra(INTENT_ADDRESS_ID, -1);
        roomText = getIntent().getStringExtra(INTENT_ROOM_TEXT);
        long selectedCounterId = getIntent().getLongExtra(INTENT_SELECTED_COUNTER, -1);
        addressItem = AddressesTable.getInstance().getAddressItemById(addressId);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_w_close);
        }
        toolbarTitle.setText(roomText);
        Util.setUpAppBarShadow(appbar);

        // The selected counter's pager position is its index in this list. Example: rows with ids
        // 7, 9 and 12 and a selected id 9 give position 1; an id that is not found leaves position
        // 0. The room needs at least one counter, because onCounterSelected reads the list at that
        // position.
        Cursor cursor = CounterTable.getInstance().getByItemId(roomId);
        int selected = 0;
        while (cursor.moveToNext()) {
            if (CounterTable.getId(cursor) == selectedCounterId) selected = counterItems.size();
            counterItems.add(CounterTable.getInstance().getCounterItemById(CounterTable.getId(cursor)));
        }
        cursor.close();

        listValuesRecycleView.setLayoutManager(new LinearLayoutManager(this));
        valuesListAdapter = new ValuesListAdapter(this, this, valueItemList, null, 8, 0, addressItem);
        listValuesRecycleView.setAdapter(valuesListAdapter);

        countersListAdapter = new CountersListAdapter(getSupportFragmentManager());
        countersListAdapter.setCounterItems(counterItems);
        countersViewPager.setAdapter(countersListAdapter);
        tabLayout.setupWithViewPager(countersViewPager);
        // Moved before the listener is added, so the initial selection is applied only by the
        // explicit call below and not twice.
        countersViewPager.setCurrentItem(selected, false);
        countersViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onCounterSelected(position);
            }
        });
        onCounterSelected(selected);
    }

    /**
     * Colours, history and chevrons follow the selected counter; its page, once created, shows its
     * own snack, progress and send button again.
     */
    void onCounterSelected(int position) {
        // On the first call from onCreate the pager has usually not made its pages yet, so
        // getCurrentFragment can return null; the page then reports its snack and button state
        // itself through the update methods once it exists.
        CounterItem counterItem = counterItems.get(position);
        appbar.setBackgroundColor(getFirstColorByType(counterItem.counterType, toolbar));
        getWindow().setStatusBarColor(getSecondColorByType(counterItem.counterType, toolbar));
        updateValuesAdapter(counterItem);
        updateNoVale();
        updateNextPrevChevron();

        CounterPartFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.refreshSnacks(this);
            updateSendButton(fragment);
        }
    }

    /**
     * The page FragmentPagerAdapter created for the current position, null before it exists.
     */
    CounterPartFragment getCurrentFragment() {
        // Relies on FragmentPagerAdapter's tag form "android:switcher:" plus the pager's view id
        // plus the position. Example: position 2 is looked up as "android:switcher:<id>:2".
        return (CounterPartFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + countersViewPager.getId() + ":" + countersViewPager.getCurrentItem());
    }

    boolean isCurrent(CounterPartFragment fragment) {
        return fragment == getCurrentFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while in the foreground, so bus handlers that touch views run only then;
        // events posted while paused are not delivered here.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Counter settings or the history screen changed the counter or its readings.
        if (requestCode == REQ_CODE_UPDATE_COUNTER && resultCode == RESULT_OK) {
            // Assumes the current page exists when a result arrives: its counter is read again
            // first, then the history and empty state are rebuilt from the reloaded counter.
            CounterPartFragment fragment = getCurrentFragment();
            fragment.reloadCounter();
            updateValuesAdapter(fragment.counterItem);
            updateNoVale();
        }
    }

    public long getAddressId() {
        return addressId;
    }

    public AddressItem getAddressItem() {
        return addressItem;
    }

    public boolean getIsKhabCity() {
        // Compares the city of the address loaded in onCreate, so it needs that address row to
        // exist.
        return addressItem.city.equals("Хабаровск");
    }

    /**
     * The toolbar serves only as a source of resources.
     */
    public static int getFirstColorByType(int counterType, Toolbar toolbar) {
        return toolbar.getResources().getColor(FIRST_COLORS[counterType]);
    }

    public static int getSecondColorByType(int counterType, Toolbar toolbar) {
        return toolbar.getResources().getColor(SECOND_COLORS[counterType]);
    }

    public static int getThirdColorByType(int counterType, Toolbar toolbar) {
        return toolbar.getResources().getColor(THIRD_COLORS[counterType]);
    }

    // ============================ the pages report here ============================

    public void updateSendButton(CounterPartFragment fragment) {
        // The page decides the visibility constant; a page that is not on screen changes nothing.
        if (isCurrent(fragment)) sendValueProgressCircle.setVisibility(fragment.getFabVisible());
    }

    public void updateProgress(CounterPartFragment fragment, boolean inProgress) {
        // The method references are bound to the circle now but run only when the posted runnable
        // executes.
        if (isCurrent(fragment)) postToProgressCircle(inProgress ? sendValueProgressCircle::show : sendValueProgressCircle::hide);
    }

    public void hideProgressCircleSafe() {
        // Unlike the other ring methods it does not check which page asks, so it hides the ring
        // for whichever page is shown.
        postToProgressCircle(sendValueProgressCircle::hide);
    }

    /**
     * Plays the ring's completion animation, again only for the page on screen.
     */
    public void showCompleteSendButton(CounterPartFragment fragment) {
        if (isCurrent(fragment)) postToProgressCircle(sendValueProgressCircle::beginFinalAnimation);
    }

    /**
     * The ring is made on the circle's first measure, so a just-shown circle is reached through
     * post; while the circle was never measured (no reading yet) there is no ring to act on.
     */
    void postToProgressCircle(Runnable action) {
        // Only a NullPointerException is ignored; any other exception from the action still
        // reaches the main thread.
        sendValueProgressCircle.post(() -> {
            try {
                action.run();
            } catch (NullPointerException notMeasuredYet) {
            }
        });
    }

    public void showCompleteSnack(CounterPartFragment fragment, String text, ValueItem valueItem) {
        showSnack(fragment, text, Snackbar.LENGTH_LONG);
    }

    public void showPermamentSnack(CounterPartFragment fragment, String text, ValueItem valueItem) {
        showSnack(fragment, text, Snackbar.LENGTH_INDEFINITE);
    }

    /**
     * The snack's action fixes (edit, retry, SMS); a tap on the snack shows the server's message
     * with the same action and the help for the error.
     */
    public void showSendErrorSnack(CounterPartFragment fragment, String text, String actionText, DialogInterface.OnClickListener action,
                                   String rawMessage, int rawMessageResource, DialogInterface.OnClickListener help) {
        if (!showSnack(fragment, text, Snackbar.LENGTH_INDEFINITE)) return;
        // The snack action calls the same listener as the dialog's positive button, passing a null
        // dialog and BUTTON_POSITIVE, so the listener must not use its dialog argument. The text
        // of the dialog opened by a tap falls back to the snack text when the raw message is
        // empty.
        currentSnack.setAction(actionText, v -> action.onClick(null, DialogInterface.BUTTON_POSITIVE));
        currentSnack.getView().setOnClickListener(v -> DialogsHelper.getBuilderWithTwoOKButton(this,
                TextUtils.isEmpty(rawMessage) ? text : rawMessage, action, actionText)
                .setNeutralButton(R.string.title_activity_help, help)
                .show());
    }

    boolean showSnack(CounterPartFragment fragment, String text, int duration) {
        // Returns false for a page that is not on screen so callers skip attaching actions to a
        // snack that was never made.
        if (!isCurrent(fragment)) return false;
        hideCurrentSnack();
        currentSnack = Snackbar.make(main_content, text, duration);
        currentSnack.show();
        return true;
    }

    public void hideCurrentSnack() {
        if (currentSnack != null) currentSnack.dismiss();
    }

    /**
     * Once a reading is sent, a hint below the page's send state explains it, until the user
     * closes it with textAction.
     */
    public void checkSentNotify(CounterPartFragment fragment) {
        if (!isCurrent(fragment) || !App.getInstance().getNeedShowSentNotify()) return;
        // Posted so the layout is measured first. The page's position is on screen, so the
        // content's top on screen is subtracted. Example: senty 400, sentHeight 60 and a content
        // top at 80 put the hint at y 380.
        main_content.post(() -> {
            int[] location = new int[2];
            main_content.getLocationOnScreen(location);
            hintTop.setY(fragment.senty + fragment.sentHeight - location[1]);
            hintTop.setVisibility(View.VISIBLE);
            hintBottom.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Saves the user's choice so getNeedShowSentNotify stops the hint from coming back, then hides
     * both hint parts.
     */
    void onClickDone(View view) {
        App.getInstance().saveNeedShowSentNotify();
        hintTop.setVisibility(View.INVISIBLE);
        hintBottom.setVisibility(View.INVISIBLE);
    }

    /**
     * Rebuilds the shared list in place rather than swapping it, because the adapter was made with
     * this same list object.
     */
    public void updateValuesAdapter(CounterItem counterItem) {
        List<ValueItem> items = new ArrayList<>();
        Cursor cursor = CounterValueTable.getInstance().getByCounterId(counterItem.counterId);
        while (cursor.moveToNext()) {
            items.add(new ValueItem(CounterValueTable.getId(cursor),
                    CounterValueTable.getValueDay(cursor),
                    CounterValueTable.getValueNight(cursor),
                    CounterValueTable.getTimestamp(cursor),
                    counterItem.counterType,
                    CounterValueTable.getDayZeros(cursor),
                    CounterValueTable.getNightZeros(cursor),
                    addressId,
                    counterItem.counterId,
                    CounterValueTable.SmsState.fromId(CounterValueTable.getSMSStatus(cursor)),
                    CounterValueTable.OnlineState.fromId(CounterValueTable.getOnlineStatus(cursor)),
                    CounterValueTable.getOnlineMessage(cursor),
                    CounterValueTable.getValueConfirmed(cursor),
                    CounterValueTable.getRawMessage(cursor),
                    CounterValueTable.getRawMessageResource(cursor),
                    CounterValueTable.getErrorCode(cursor)));
        }
        cursor.close();
        // As on the page: differences in cursor order, then sorted newest first.
        ValueItem.refreshDIfferences(items);
        Collections.sort(items, ValueComparator.NEWEST_FIRST);

        valueItemList.clear();
        valueItemList.addAll(items);
        // Electricity readings have 6 digits, the others 8 (as in RollActivity).
        valuesListAdapter.update(valueItemList, counterItem, counterItem.counterType == CounterTable.TYPE_ENERGO_DAY || counterItem.counterType == CounterTable.TYPE_ENERGO_NIGHT ? 6 : 8,
                CounterPartFragment.getTextColorByTypeResId(counterItem.counterType), addressItem);
        valuesListAdapter.notifyDataSetChanged();
    }

    public void updateNoVale() {
        // Reads the list filled by updateValuesAdapter, so it must be called after it.
        boolean noValues = valueItemList.isEmpty();
        areaOperations.setVisibility(noValues ? View.GONE : View.VISIBLE);
        areaReport.setVisibility(noValues ? View.GONE : View.VISIBLE);
        areaNoReportYet.setVisibility(noValues ? View.VISIBLE : View.GONE);
    }

    public void setColapsed(boolean colapsed) {
        appbar.setExpanded(!colapsed, true);
    }

    public void onSendSMS(ValueItem valueItem) {
        // The value is filled with this address's send data before the SMS app is opened with it.
        App.getInstance().fillValueItemForSend(valueItem, addressId);
        App.getInstance().sendSmsViaIntent(this, valueItem, null);
    }

    /**
     * Sends the current page's reading; the fragment calls it again after its permission request
     * (200), and the flag changes nothing on this path.
     */
    public void send(boolean forced) {
        getCurrentFragment().onSendValueClick();
    }

    public void startEdit(CounterItem counterItem, ValueItem valueItem, boolean showRooms) {
        // The address city is passed so the settings screen opens for the right city.
        startActivityForResult(CreateEditCounterActivity.getIntent(this, addressId, counterItem, valueItem, showRooms, addressItem.city), REQ_CODE_UPDATE_COUNTER);
    }

    /**
     * VladVC refused the account or number: fixed in the same counter settings.
     */
    public void startEditTurnVLDC(CounterItem counterItem, ValueItem valueItem, boolean showRooms) {
        startEdit(counterItem, valueItem, showRooms);
    }

    /**
     * Menu of one reading of the history: edit it (result to the page), delete it, or open the
     * counter's history screen.
     */
    @Override
    public void valueItemMenu(Context context, final ValueItem selectedItem, int position) {
        // The page is taken when the menu opens, so a pager swipe while the sheet is open does not
        // change which counter the choice applies to.
        final CounterPartFragment fragment = getCurrentFragment();
        List<ItemWDisabled> items = Arrays.asList(new ItemWDisabled(R.drawable.ic_rename, "Изменить"),
                new ItemWDisabled(R.drawable.ic_delete_24, "Удалить"),
                new ItemWDisabled(R.drawable.ic_receipt_colored, "История показаний"));
        BottomSheetUtil.showBottomSheetDialog(mBottomSheet, null, null, behavoiurWrapper, items, new ItemAdapter.ItemListener() {
            @Override
            public void onItemClick(Item item) {
                behavoiurWrapper.get().setState(BottomSheetBehavior.STATE_HIDDEN);
                CounterItem counterItem = fragment.counterItem;
                if (item.getDrawableResource() == R.drawable.ic_rename) {
                    // Started from the fragment with request code 1, so the page and not this
                    // activity gets the edited reading. Electricity counters of either tariff use
                    // the electricity entry screen; the rest use the water one.
                    fragment.startActivityForResult(counterItem.counterType == CounterTable.TYPE_ENERGO_DAY || counterItem.counterType == CounterTable.TYPE_ENERGO_NIGHT ?
                            EnterValueActivityGreenElectro.getIntentEditValue(context, selectedItem.counterType, counterItem.counterId,
                                    "Изменить показание", selectedItem, counterItem.counternumber, selectedItem, null) :
                            EnterValueActivityGreenWater.getIntentEditValue(context, selectedItem.counterType, counterItem.counterId,
                                    "Изменить показание", selectedItem, counterItem.counternumber, selectedItem, null), 1);
                } else if (item.getDrawableResource() == R.drawable.ic_delete_24) {
                    // The reading row is deleted, then the page and the history list are both
                    // reloaded, with the empty state updated after the history.
                    CounterValueTable.getInstance().deleteById(selectedItem.id);
                    fragment.reloadValues();
                    updateValuesAdapter(counterItem);
                    updateNoVale();
                } else {
                    startActivityForResult(RollActivity.getIntent(context, counterItem.counterType, counterItem.counterId, roomText), REQ_CODE_UPDATE_COUNTER);
                }
            }
        }, null, this, R.drawable.ic_w_meter, fragment.counterItem.getTitle(false));
    }

    // ============================ bound handlers ============================

    void onClick(View view) {
        send(false);
    }

    void onCreateCLick(View view) {
        // Both spellings of this handler do the same thing and forward to the current page.
        getCurrentFragment().onAddValueClick();
    }

    void onCreateClick(View view) {
        getCurrentFragment().onAddValueClick();
    }

    void onLeft(View view) {
        // ViewPager clamps an out-of-range position, and a real move fires onPageSelected, which
        // updates colours, history and chevrons.
        countersViewPager.setCurrentItem(countersViewPager.getCurrentItem() - 1);
    }

    void onRight(View view) {
        countersViewPager.setCurrentItem(countersViewPager.getCurrentItem() + 1);
    }

    /**
     * Arrows are hidden at each end of the pager.
     */
    void updateNextPrevChevron() {
        // Example: with three counters, position 0 hides the left arrow and its area, position 2
        // hides the right, and with a single counter both are hidden.
        int current = countersViewPager.getCurrentItem();
        int left = current == 0 ? View.GONE : View.VISIBLE;
        int right = current == counterItems.size() - 1 ? View.GONE : View.VISIBLE;
        moveLeft.setVisibility(left);
        moveLeftArea.setVisibility(left);
        moveRight.setVisibility(right);
        moveRightArea.setVisibility(right);
    }

    // ============================ bus ============================

    /**
     * A send changed state: every page checks whether it shows that reading, and the history is
     * read again.
     */
    @Subscribe
    public void setBusUpdateProgress(BusUpdateProgressOnly busEvent) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CounterPartFragment) ((CounterPartFragment) fragment).updateList(busEvent);
        }
        // The history is rebuilt for the counter on screen, whichever counter the event was about.
        updateValuesAdapter(counterItems.get(countersViewPager.getCurrentItem()));
    }

    @Subscribe
    public void onConfirmedValue(ConfirmedValue confirmedValue) {
        // The adapter marks the matching reading of its list as confirmed and the whole list is
        // redrawn.
        valuesListAdapter.updateConfirmed(confirmedValue);
        valuesListAdapter.notifyDataSetChanged();
    }
}
