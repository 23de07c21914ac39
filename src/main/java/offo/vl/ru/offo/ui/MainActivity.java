/*
 * Main screen of the app: it pages through the saved addresses horizontally and, for the selected
 * one, lists its rooms and counters read from the local database tables. Shared state is held in
 * addressesList, countersList and currentSelectedAddress. reloadAddresses fills addressesList,
 * reloadRoomList builds the room list for one index and pushes it into the adapter, and
 * updateAccountList tears down the pager fragments and rebuilds the pager adapter. App-bar
 * scrolling switches between an expanded status area and a collapsed "rolled" toolbar through
 * offsetListener, rollOn and rollOff. Per-address and per-counter bottom sheets lead to editing,
 * deleting, sharing a text report, e-mailing it, or exporting a CSV pivot table, and the shared
 * readings can be marked as sent. Bus events and activity results trigger reloads of the room
 * list.
 */
package offo.vl.ru.offo.ui;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.IntentPickerSheetView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.opencsv.CSVWriter;
import com.squareup.otto.Subscribe;

import de.cketti.mailto.EmailIntentBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.FA;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.asker.AskerControler;
import offo.vl.ru.offo.bottomsheet.ExpandedBottomSheetBehavior;
import offo.vl.ru.offo.bottomsheet.Item;
import offo.vl.ru.offo.bottomsheet.ItemAdapter;
import offo.vl.ru.offo.bus.BusProvider;
import offo.vl.ru.offo.bus.BusUpdateProgressOnly;
import offo.vl.ru.offo.bus.events.EventShowReply;
import offo.vl.ru.offo.bus.events.UpdateMainCountersActivity;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.CounterValueTable;
import offo.vl.ru.offo.db.tables.NotificationsTable;
import offo.vl.ru.offo.db.tables.RoomTable;
import offo.vl.ru.offo.model.AddressItem;
import offo.vl.ru.offo.model.CounterItem;
import offo.vl.ru.offo.model.DataCollector;
import offo.vl.ru.offo.model.RoomItem;
import offo.vl.ru.offo.model.ShareContainer;
import offo.vl.ru.offo.service.AlarmReceiver;
import offo.vl.ru.offo.service.AskerService;
import offo.vl.ru.offo.ui.adapters.MainAddressAdapter;
import offo.vl.ru.offo.ui.adapters.RoomsCounterrMainAdapter;
import offo.vl.ru.offo.ui.settings.SettingsActivity;
import offo.vl.ru.offo.util.BehavoiurWrapper;
import offo.vl.ru.offo.util.BottomSheetUtil;
import offo.vl.ru.offo.util.DialogsHelper;
import offo.vl.ru.offo.util.ItemWDisabled;
import offo.vl.ru.offo.util.Util;

public class MainActivity extends BaseActivity {

    @BindView(R.id.countersList)
    RecyclerView countersRecycleList;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.horAddrViewPager)
    ViewPager horizontalAddressViewPager;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.coordinator)
    public CoordinatorLayout coordinator;
    @BindView(R.id.collapsing)
    public CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.bottomSheet)
    View mBottomSheet;
    @BindView(R.id.firstButtonCalendar)
    ImageButton firstButtonCalendar;
    @BindView(R.id.secondButtonRing)
    ImageButton secondButtonRing;
    @BindView(R.id.thirdButtonWebLink)
    ImageButton thirdButtonWebLink;
    @BindView(R.id.settingsAction)
    ImageButton settingsAction;
    @BindView(R.id.settingsActionTroubleLayer)
    ImageView settingsActionTroubleLayer;
    @BindView(R.id.addaction)
    ImageButton addaction;
    @BindView(R.id.moreAction)
    ImageButton moreAction;
    @BindView(R.id.notificationAction)
    ImageButton notificationAction;
    @BindView(R.id.homeaction)
    ImageButton homeaction;
    @BindView(R.id.weblinkAction)
    ImageButton weblinkAction;


    /**
     * statusArea, notificationArea and statusAreaOff are switched together by updateStatusArea:
     * one set is shown for the normal counter view and the other for the reading-period notice.
     */
    @BindView(R.id.statusArea)
    View statusArea;
    @BindView(R.id.textCount)
    TextView textCount;
    @BindView(R.id.textAction)
    TextView textAction;
    @BindView(R.id.addressArea)
    View addressArea;
    @BindView(R.id.notificationArea)
    View notificationArea;
    @BindView(R.id.statusAreaOff)
    View statusAreaOff;
    @BindView(R.id.toolbar_address)
    TextView toolbar_address;
    @BindView(R.id.toolbar_city)
    TextView toolbar_city;

    @BindView(R.id.toolbarAddressDescrArea)
    View toolbarAddressDescrArea;

    @BindView(R.id.topAreaContainer)
    View topAreaContainer;
    @BindView(R.id.topArea)
    View topArea;
    /**
     * Host layout for the intent picker that shareWithBottomGrid shows after a CSV export.
     */
    @BindView(R.id.bottomSheetLayoutShare)
    BottomSheetLayout bottomSheetLayout;

    /**
     * The left and right chevrons and their touch areas are shown or hidden by
     * updateNextPrevChevron according to the pager position.
     */
    @BindView(R.id.moveLeft)
    ImageButton moveLeft;
    @BindView(R.id.moveLeftArea)
    View moveLeftArea;
    @BindView(R.id.moveRight)
    ImageView moveRight;
    @BindView(R.id.moveRightArea)
    View moveRightArea;

    /**
     * Passed to BottomSheetUtil.showBottomSheetDialog for both sheets and set back to null in each
     * sheet's dismiss listener.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private ExpandedBottomSheetBehavior mBehavior;
    /**
     * Its get() value is the behavior whose state the item click handlers set to STATE_HIDDEN; the
     * click handlers check it for null first.
     */
    BehavoiurWrapper behavoiurWrapper = new BehavoiurWrapper();

    /**
     * Action string for the broadcast that the share chooser sends back. The PendingIntent in
     * shareToTSZH and the IntentFilter that shareReceiver is registered with must use the same
     * string, or the receiver gets nothing.
     */
    static final String shareAction = "offo.vl.ru.offo.share.SHARE_ACTION_TSZH";

    private MainAddressAdapter mainAddressAdapter;
    /**
     * The same list instance is handed to MainAddressAdapter, so reloadAddresses clears and
     * refills it in place instead of replacing it.
     */
    final List<AddressItem> addressesList = new ArrayList<>();
    /**
     * Rooms of the selected address. It is passed to roomsCounterrMainAdapter.setRoomList and is
     * likewise refilled in place by reloadRoomList.
     */
    final List<RoomItem> countersList = new ArrayList<>();
    /**
     * Holds the id of the address opened for editing from the address sheet. On RESULT_OK,
     * updateCurrentAddressFragment moves it into addressIdForFragment and resets it to -1.
     */
    public long addressIdForSaveToUpdate = -1;
    public long addressIdForFragment = -1;
    /**
     * Index into addressesList, which is also the pager position. It is saved under
     * "prefence_selected_address" only when there is more than one address, and several methods
     * treat -1 or a value past the end as "no valid selection".
     */
    int currentSelectedAddress = 0;

    LinearLayoutManager mLayoutManager;
    public RoomsCounterrMainAdapter roomsCounterrMainAdapter;

    /**
     * True when NotificationsTable has at least one row for the selected address. It is recomputed
     * in reloadRoomList and controls the ring and notification buttons.
     */
    boolean showNotificationEnabled = false;

    /**
     * Request codes 1 to 4 are matched in onActivityResult, and each is acted on only with
     * RESULT_OK.
     */
    public static final int REQ_CODE_UPDATE_ROOMSLIST = 1;
    public static final int REQ_CODE_UPDATE_ADDRESSLIST = 2;
    public static final int REQ_CODE_SHOW_NOTIFICATIONS = 3;
    public static final int REQ_CODE_EDIT_ONE_ADDRESS = 4;
    public static final int REQ_CODE_WRITEPERM = 5;
    public final static String NOTIFICATION_ID_INTENTSTR = "PERIOD_NOTIFICATION";
    /**
     * True while the app bar is collapsed to within 10 px of its scroll range and at least one
     * address exists. It is changed only through updateCollapseState(boolean).
     */
    boolean isRollStateOn = false;
    private GestureDetectorCompat mDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before any bound view is touched; setSupportActionBar right after it already
        // needs the toolbar.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        // запуск из уведомления
        if (getIntent() != null && getIntent().getBooleanExtra(AlarmReceiver.INTENT_STARTED_FROM, false))
            FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_push_press));

        // The room adapter is created before the first reloadRoomList because that method calls
        // setRoomList on it.
        Util.setUpAppBarShadow(appbar);
        mLayoutManager = new LinearLayoutManager(this);
        countersRecycleList.setLayoutManager(mLayoutManager);
        roomsCounterrMainAdapter = new RoomsCounterrMainAdapter(this);


        // определим первый выбранный адрес
        reloadAddresses(false);

        // The saved index is read back only when there are at least two addresses, mirroring the
        // write in onPageSelected; with one or no address the index stays 0.
        if (addressesList.size() > 1) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            currentSelectedAddress = sharedPref.getInt("prefence_selected_address", 0);
        }
        // Fills the toolbar texts and room list for the restored index before the pager exists. If
        // the index is past the end of the list, the call returns without changes, and the check
        // at the end of onCreate handles that case.
        reloadRoomList(currentSelectedAddress);

        // The adapter keeps a reference to addressesList, so later in-place reloads of that list
        // are visible to it.
        mainAddressAdapter = new MainAddressAdapter(this, getSupportFragmentManager(), addressesList);
        horizontalAddressViewPager.setAdapter(mainAddressAdapter);

        // Position 0 is the pager's starting page, so only another restored index needs an
        // explicit jump, which in turn fires onPageSelected.
        if (currentSelectedAddress != 0)
            horizontalAddressViewPager.setCurrentItem(currentSelectedAddress);


        // Swiping to a page makes that position the selected address, reloads its rooms, updates
        // the chevrons and, when two or more addresses exist, saves the position for the next
        // launch.
        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e(App.TAG, "scrolled "+position);
            }

            @Override
            public void onPageSelected(int position) {
                Log.e(App.TAG, String.valueOf(position));
                currentSelectedAddress = position;
                reloadRoomList(currentSelectedAddress);
                updateNextPrevChevron();

                // Same size condition as the read in onCreate, so a single address never leaves a
                // saved index behind.
                if (addressesList.size() > 1) {
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt("prefence_selected_address", position).apply();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        horizontalAddressViewPager.addOnPageChangeListener(pageChangeListener);
        horizontalAddressViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(), "touuuch", Toast.LENGTH_LONG).show();
            }
        });

        // The adapter is attached only after reloadRoomList has already given it the first
        // address's rooms.
        countersRecycleList.setAdapter(roomsCounterrMainAdapter);

        AskerService.startActionAppStarted(MainActivity.this, "", "");

        // offsetListener recomputes the alphas and the rolled state on every app-bar offset
        // change, including during the collapse animation.
        appbar.addOnOffsetChangedListener(offsetListener);

        mDetector = new GestureDetectorCompat(this,new MyGestureListener());

        // Returning false leaves the touch unconsumed, so the toolbar keeps its normal touch
        // handling.
        toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });


        // Every action button shares actionsClickListener, which decides what to do from the
        // clicked view's id.
        firstButtonCalendar.setOnClickListener(actionsClickListener);
        secondButtonRing.setOnClickListener(actionsClickListener);
        thirdButtonWebLink.setOnClickListener(actionsClickListener);
        statusAreaOff.setOnClickListener(actionsClickListener);
        homeaction.setOnClickListener(actionsClickListener);
        settingsAction.setOnClickListener(actionsClickListener);

        addaction.setOnClickListener(actionsClickListener);
        moreAction.setOnClickListener(actionsClickListener);
        weblinkAction.setOnClickListener(actionsClickListener);
        notificationAction.setOnClickListener(actionsClickListener);

        appbar.addOnOffsetChangedListener(offsetListener);


        updateNextPrevChevron();

        App.getInstance().setCommonAlarm(false, false);
        App.getInstance().setDeepAlarm(false, false);


        // The current version id is saved to preferences and the App flag is cleared, so the
        // dialog is not shown again while the flag stays false.
        if (App.getInstance().needShowWhatsNew) {
            Util.saveIntSettingsApply(MainActivity.this, Constants.PREF_APP_NEWVERSION_DESCR_ID, Constants.APP_NEWVERSION_ID, PreferenceManager.getDefaultSharedPreferences(this));
            App.getInstance().needShowWhatsNew = false;
            DialogsHelper.getBuilderWithOneOKButton(MainActivity.this, "Новая версия 2.12", "Основной способ передачи показаний - через интернет! В случае возникновения ошибки приложение предложит отправку по СМС. Возможность отправки по СМС можно отключить в настройках. Так же напоминаем, что показания по воде передаются с 11 до 25 числа, а электричеству - с 20 по 25. В другие даты показания не принимаются.", null).show();
        }


        // If the saved position is past the end of the list, for example after addresses were
        // deleted, the preference is cleared and the first address is shown.
        if (currentSelectedAddress != -1 && currentSelectedAddress < addressesList.size())
            updateAccountList(currentSelectedAddress);
        else if (currentSelectedAddress > -1 && currentSelectedAddress >= addressesList.size()) {
            // Example: with two addresses and a saved index of 3, the earlier reloadRoomList(3)
            // returned without changes; here the index becomes 0, the pager is rebuilt on page 0
            // and the stale preference key is removed.
            currentSelectedAddress = 0;
            updateAccountList(currentSelectedAddress);
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove("prefence_selected_address").apply();
        }
    }

    /**
     * Counts pending registrations of shareReceiver. Share and e-mail clicks increment it,
     * onReceive decrements it, and onResume zeroes it after unregistering.
     */
    private int broadcastRegistered = 0;

    @Override
    public void onResume() {
        // The flag is set back to false before reloading, so one restore causes one reload:
        // addresses are read again and the pager is rebuilt on the first address.
        if (App.isBackupWasRestored.get()) {
            App.isBackupWasRestored.set(false);
            reloadAddresses(true);
            currentSelectedAddress = 0;
            updateAccountList(currentSelectedAddress);
        }

        // Registering here and unregistering in onPause means the @Subscribe methods only receive
        // bus events while the screen is in the foreground.
        BusProvider.getInstance().register(this);

        App.getInstance().updateCalculateInfo();
        super.onResume();

        // Reloading on every resume picks up rooms, counters and notifications changed in other
        // activities. It also runs after onActivityResult, so the data it reads replaces any flag
        // set there.
        reloadRoomList(currentSelectedAddress);
        roomsCounterrMainAdapter.notifyDataSetChanged();

        // With no addresses, this leaves the screen for NoAddressActivity and finishes this one.
        checkGreeting();

        updateNotifyArea();
        updateCollapseState();

        // The warning layer is shown at once, then a background task reads
        // SETTINGS_BACKUP_FAIL_EXISTS and sets the final visibility through runOnUiThread, because
        // views may only be changed on the main thread.
        settingsActionTroubleLayer.setVisibility(View.VISIBLE);
        App.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                final boolean needShow = Util.getBooleanSetting(App.getInstance(), Constants.Settings.SETTINGS_BACKUP_FAIL_EXISTS, false, PreferenceManager.getDefaultSharedPreferences(App.getInstance()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        settingsActionTroubleLayer.setVisibility(needShow ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
        App.getInstance().checkDelayedMessages();

        // A share started earlier may have left shareReceiver registered, because the receiver is removed
        // only when a target is chosen. Coming back to the screen resets the count and unregisters
        // it, and the exception is logged if it is already gone.
        if(broadcastRegistered>0) {
            while(broadcastRegistered>0) broadcastRegistered--;

            try {
                unregisterReceiver(shareReceiver);
            } catch (Exception e) {
                App.logCrashlytics(e);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * An empty address list replaces this screen with NoAddressActivity. The fade animations are
     * applied by overridePendingTransition, which must come right after startActivity to affect
     * that transition.
     */
    public void checkGreeting() {
        if (addressesList.size() == 0) {
            startActivity(new Intent(getApplicationContext(), NoAddressActivity.class));
            overridePendingTransition(R.anim.fadein_500, R.anim.fadeout_500);
            finish();
        }
    }

    private void addNewAddress() {
        // A RESULT_OK from the add screen comes back as REQ_CODE_UPDATE_ADDRESSLIST, which selects
        // the first address and rebuilds the pager.
        startActivityForResult(new Intent(MainActivity.this, AddAddressActivity.class), REQ_CODE_UPDATE_ADDRESSLIST);
    }

    /**
     * The guard returns for pos -1, an empty list or pos past the end. Inside it, the room list
     * and toolbar are cleared only when pos is below the size and not -1, which with an empty list
     * means a negative pos other than -1; in every other guarded case nothing is changed.
     */
    public void reloadRoomList(int pos) {
        if (pos == -1 || addressesList.size() <= 0 || pos >= addressesList.size()) {
            if (pos < addressesList.size() && pos != -1) {
                countersList.clear();
                roomsCounterrMainAdapter.setRoomList(countersList, -1, "", "Владивосток");

                toolbar_address.setText("");
                toolbar_city.setText("");
            }
            return;
        }

        // The toolbar shows the street address and city of the chosen address before its rooms are
        // read.
        AddressItem addressItem = addressesList.get(pos);
        toolbar_address.setText(addressItem.getAddress());
        toolbar_city.setText(addressItem.city);
        long addressid = addressItem.id;

        List<RoomItem> roomItems = new ArrayList<>();
        // Each room row becomes a RoomItem whose counters come from loadCounterList with that
        // room's id.
        Cursor cRoomCursor = RoomTable.getInstance().getByAddressId(addressid);
        while (cRoomCursor.moveToNext()) {
            List<CounterItem> counterItems = loadCounterList(RoomTable.getId(cRoomCursor));
            roomItems.add(new RoomItem(RoomTable.getType(cRoomCursor), counterItems, RoomTable.getTitle(cRoomCursor), RoomTable.getId(cRoomCursor), RoomTable.getAddressId(cRoomCursor)));
        }

        // Cleared and refilled rather than replaced, because the adapter receives this same list
        // instance.
        countersList.clear();
        countersList.addAll(roomItems);

        // Every call in this class passes currentSelectedAddress as pos, so these lookups read the
        // same address as addressItem above.
        roomsCounterrMainAdapter.setRoomList(countersList, addressesList.get(currentSelectedAddress).id, addressesList.get(currentSelectedAddress).address, addressesList.get(currentSelectedAddress).city);

        // Only the row count matters, so the cursor is closed right after it is read.
        Cursor cNotification = NotificationsTable.getInstance().getByAddressId(addressid);
        showNotificationEnabled = cNotification.getCount() > 0;
        cNotification.close();

        // Both buttons depend on values just recomputed for this address, so they are refreshed
        // last.
        updateNotifyButton();
        updateWebLinkButton();
    }

    /**
     * The ring button follows the notification flag alone. The toolbar notification action also
     * needs the rolled state: for example, with notifications present and the bar expanded, only
     * the ring button is visible.
     */
    public void updateNotifyButton() {
        secondButtonRing.setVisibility(showNotificationEnabled ? View.VISIBLE : View.GONE);
        notificationAction.setVisibility((!isRollStateOn || !showNotificationEnabled) ? View.GONE : View.VISIBLE);
    }

    /**
     * The index is first pulled back to 0 if it is -1 or past the end. The link source then
     * depends on the city: a "Хабаровск" address uses page_url, a "Владивосток" address uses slug,
     * and any other city gets an empty string, which hides both web buttons.
     */
    public void updateWebLinkButton() {
        if (addressesList.size() > 0) {
            if (currentSelectedAddress == -1)
                currentSelectedAddress = 0;

            if (currentSelectedAddress >= addressesList.size())
                currentSelectedAddress = 0;

            /** из адреса собираем ссылку и проверяем на корректность. пустую ссылку открывать нельзя*/
            String weburl = addressesList.get(currentSelectedAddress).city.equals("Хабаровск") ? addressesList.get(currentSelectedAddress).page_url : "";
            weburl = addressesList.get(currentSelectedAddress).city.equals("Владивосток") ? addressesList.get(currentSelectedAddress).slug : weburl;

            if (!weburl.isEmpty()) {
                thirdButtonWebLink.setVisibility(View.VISIBLE);
                // The toolbar web action shows only in the rolled state, while the button in the
                // expanded area shows whenever a link exists.
                weblinkAction.setVisibility(!isRollStateOn ? View.GONE : View.VISIBLE);
            } else {
                thirdButtonWebLink.setVisibility(View.GONE);
                weblinkAction.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one AddressItem per row of AddressesTable, with its rooms from loadRoomList, and
     * passes each one to DataCollector.addAddress. The list is then replaced in place. selectFirst
     * sets the index to 0 only if it was -1 and addresses exist.
     */
    public void reloadAddresses(boolean selectFirst) {
        List<AddressItem> addressItems = new ArrayList<>();
        Cursor cAddressCursor = AddressesTable.getInstance().list();
        while (cAddressCursor.moveToNext()) {

            List<RoomItem> roomItems = loadRoomList(AddressesTable.getId(cAddressCursor));

            AddressItem addressItemEl = new AddressItem(
                    AddressesTable.getAddress(cAddressCursor)
                    , roomItems
                    , AddressesTable.getId(cAddressCursor)
                    , AddressesTable.getApparment(cAddressCursor)
                    , AddressesTable.getIsPersonalAppartment(cAddressCursor)
                    , AddressesTable.getSlug(cAddressCursor)
                    , AddressesTable.getCity(cAddressCursor)
                    , AddressesTable.getColdSms(cAddressCursor)
                    , AddressesTable.getHotSms(cAddressCursor)
                    , AddressesTable.getElectroSms(cAddressCursor)
                    , AddressesTable.getGasSms(cAddressCursor)
                    , AddressesTable.getPageUrl(cAddressCursor)
                    , AddressesTable.getHeaterSms(cAddressCursor)
                    , AddressesTable.getIsPushEnabled(cAddressCursor)
            );
            addressItems.add(addressItemEl);

            DataCollector.getInstance().addAddress(addressItemEl);
        }
        addressesList.clear();
        addressesList.addAll(addressItems);

        if (selectFirst && currentSelectedAddress == -1 && addressesList.size() > 0) {
            currentSelectedAddress = 0;
        }

    }

    /**
     * Returns the rooms of one address; each RoomItem gets the addressid argument as its address
     * and its counters from loadCounterList.
     */
    public List<RoomItem> loadRoomList(long addressid) {
        List<RoomItem> roomItems = new ArrayList<>();
        Cursor cRoomCursor = RoomTable.getInstance().getByAddressId(addressid);
        while (cRoomCursor.moveToNext()) {
            List<CounterItem> counterItems = loadCounterList(AddressesTable.getId(cRoomCursor));
            RoomItem roomItem = new RoomItem(
                    RoomTable.getType(cRoomCursor)
                    , counterItems
                    , RoomTable.getTitle(cRoomCursor)
                    , RoomTable.getId(cRoomCursor)
                    , addressid);
            roomItems.add(roomItem);
        }
        return roomItems;
    }

    /**
     * One CounterItem per counter row of the given room, in cursor order. The third constructor
     * argument is null and the room id is the argument itself.
     */
    public List<CounterItem> loadCounterList(long roomId) {
        List<CounterItem> counterItems = new ArrayList<>();
        Cursor cCounterCursor = CounterTable.getInstance().getByItemId(roomId);
        while (cCounterCursor.moveToNext()) {
            CounterItem counterItem = new CounterItem(
                    CounterTable.getId(cCounterCursor),
                    CounterTable.getCounterType(cCounterCursor),
                    null,
                    roomId,
                    CounterTable.getCounterNumber(cCounterCursor),
                    CounterTable.getCounterAccountFirst(cCounterCursor),
                    CounterTable.getCounterNumberVLDC(cCounterCursor),
                    CounterTable.getCounterAccountVLDC(cCounterCursor),
                    CounterTable.getDeepComplete(cCounterCursor),
                    CounterTable.getDeepResult(cCounterCursor),
                    CounterTable.getDeepMessage(cCounterCursor, false),
                    CounterTable.getVLDC_send(cCounterCursor),
                    CounterTable.getErrorCode(cCounterCursor)
            );
            counterItems.add(counterItem);
        }
        return counterItems;
    }


    /**
     * Перезагрузка списка адресов и их фрагментов
     *
     * @param selected
     */
    public void updateAccountList(int selected) {

        // Pages are removed first, then the fragments of the old adapter are looked up by the tag
        // "android:switcher:<pager id>:<position>" for each position it had; positions never
        // instantiated give null and are skipped.
        horizontalAddressViewPager.removeAllViews();

        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragList = new ArrayList<>();
        Fragment fragment;
        for (int i = 0; i < mainAddressAdapter.getCount(); i++) {
            fragment = manager.findFragmentByTag("android:switcher:" + horizontalAddressViewPager.getId() + ":" + i);

            if (fragment != null) // could be null if not instantiated yet
                fragList.add(fragment);
        }

        // All found fragments are removed in one transaction, and executePendingTransactions makes
        // the removal finish before the new adapter is set on the same pager, so no removed
        // fragment is still attached under one of those tags.
        FragmentTransaction ft = manager.beginTransaction();

        for (Fragment i : fragList) {
            if (i != null)
                ft.remove(i);
        }
        ft.commit();
        // A failure while running the transactions is only logged, and the rebuild goes on.
        try {
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception ex) {
            Log.e(App.TAG, ex.getMessage());
        }

        // Addresses are read again only after the old fragments are gone, so the new adapter
        // starts from the current table contents.
        reloadAddresses(true);

        mainAddressAdapter = new MainAddressAdapter(this, getSupportFragmentManager(), addressesList);
        horizontalAddressViewPager.setAdapter(mainAddressAdapter);

        // A selected value of -1 maps to page 0; any other value is used as given, for example 2
        // opens the third address.
        int selectedReload = 0;
        if (selected != -1)
            selectedReload = selected;

        // false jumps without a scroll animation. The call goes through the pager's page-change
        // listener, which updates currentSelectedAddress when the page changes.
        horizontalAddressViewPager.setCurrentItem(selectedReload, false);
        horizontalAddressViewPager.invalidate();

        updateNextPrevChevron();
    }

    /**
     * Used after editing one address. The pending id moves into addressIdForFragment and is reset
     * to -1, then addresses and rooms are reloaded without rebuilding the pager or changing the
     * selection.
     */
    public void updateCurrentAddressFragment() {
        addressIdForFragment = addressIdForSaveToUpdate;
        addressIdForSaveToUpdate = -1;
        reloadAddresses(false);
        reloadRoomList(currentSelectedAddress);
    }

    /**
     * Shortcut for reload plus adapter refresh, used after counters are added, edited or deleted.
     */
    public void updateRoomsList() {
        reloadRoomList(currentSelectedAddress);
        roomsCounterrMainAdapter.notifyDataSetChanged();
    }


    /**
     * Does nothing if an expanded sheet is requested while the bar is already rolled. Otherwise
     * the container is made visible and BottomSheetUtil shows the address menu from
     * createDeleteAddressItems; the picked item is recognised by its drawable id.
     */
    public void showBottomSheetDialog(final int headerIcon, final String header, final AddressItem addressItem, boolean showAsExpanded, final List<AddressItem> editedAddresList) {
        if (showAsExpanded && isRollStateOn)
            return;

        mBottomSheet.setVisibility(View.VISIBLE);
        BottomSheetUtil.showBottomSheetDialog(mBottomSheet, mBehavior, mBottomSheetDialog, behavoiurWrapper, createDeleteAddressItems(addressItem), new ItemAdapter.ItemListener() {
            @Override
            public void onItemClick(Item item) {
                if (behavoiurWrapper.get() != null) {
                    // The hide is posted to the sheet view's queue so it runs after the current
                    // click has been handled.
                    mBottomSheet.post(new Runnable() {
                        @Override
                        public void run() {
                            behavoiurWrapper.get().setState(BottomSheetBehavior.STATE_HIDDEN);
                        }
                    });
                }
                mBottomSheet.setVisibility(View.GONE);
                // Each menu item is told apart by its icon resource. The last else handles every
                // remaining item, which in createDeleteAddressItems is the delete entry.
                if (item.getDrawableResource() == R.drawable.ic_referral) {
                    String weburlShow = "";

                    // The slug check reads addressItem, while the URL is built from the selected
                    // address. When the sheet is opened from moreAction, both are the same object.
                    if (!addressItem.slug.isEmpty()) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        // A "Владивосток" address builds its page URL from the slug plus tracking
                        // parameters, and a "Хабаровск" address uses page_url. Any other city
                        // leaves the string empty and returns without opening anything.
                        weburlShow = addressesList.get(currentSelectedAddress).city.equals("Владивосток") ? "http://www.housing.example/off/" + addressesList.get(currentSelectedAddress).slug + ".html?utm_source=offo&utm_medium=main_view" : weburlShow;
                        weburlShow = addressesList.get(currentSelectedAddress).city.equals("Хабаровск") ? addressesList.get(currentSelectedAddress).page_url : weburlShow;

                        if (weburlShow.isEmpty())
                            return;
                        Uri uri = Uri.parse(weburlShow);
                        browserIntent.setData(uri);
                        startActivity(browserIntent);
                    }
                } else if (item.getDrawableResource() == R.drawable.ic_tszh_share) {
                    shareToTSZH(addressItem);
                } else if (item.getDrawableResource() == R.drawable.ic_outline_email_24) {
                    sendEmail(addressItem);
                } else if (item.getDrawableResource() == R.drawable.ic_share_transparent) {
                    exportToFile(addressItem.id);
                } else if (item.getDrawableResource() == R.drawable.ic_rename) {
                    // The address is re-read by id so the edit screen gets the stored values. Its
                    // id is kept so that RESULT_OK can be applied through
                    // updateCurrentAddressFragment.
                    AddressItem addressItemFindById = AddressesTable.getInstance().getAddressItemById(addressItem.id);
                    addressIdForSaveToUpdate = addressItem.id;
                    startActivityForResult(AddAddressActivity.getStartIntent(MainActivity.this, addressItemFindById, false), REQ_CODE_EDIT_ONE_ADDRESS);
                } else if (item.getDrawableResource() == R.drawable.ic_add_box_24) {
                    addRoom(addressItem.id, addressItem.city);
                } else {
                    DialogsHelper.showDialogWithRedPositive(new MaterialAlertDialogBuilder(MainActivity.this)
                            .setTitle("Удаление")
                            .setMessage("Адрес со всеми данными будет удалён, удалить?")
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // After deleting, the index moves back one page and is held at
                                    // 0 or more. For example, deleting with index 2 selects 1, and
                                    // deleting with index 0 gives -1, which is clamped to 0.
                                    AddressesTable.getInstance().deleteByAddressId(addressItem.id);

                                    currentSelectedAddress--;

                                    if (currentSelectedAddress < 0)
                                        currentSelectedAddress = 0;

                                    // Rebuilds the pager from the table, which no longer holds the
                                    // deleted address.
                                    updateAccountList(currentSelectedAddress);

                                    List<AddressItem> tempList = null;

                                    // When the sheet comes from moreAction, editedAddresList is
                                    // addressesList itself, which updateAccountList has just
                                    // refilled from the table. The copy therefore holds the
                                    // addresses that remain after the delete.
                                    if (editedAddresList != null) {
                                        tempList = new ArrayList<>();
                                        tempList.addAll(editedAddresList);
                                    }

                                    // Runs after the rebuild; checkGreeting then leaves the screen
                                    // if the last address was deleted.
                                    checkPushSettingsChanges(addressItem, tempList, true);
                                    checkGreeting();

                                    updateRoomsList();

                                    Snackbar.make(topArea, "Адрес " + addressItem.getAddress() + " удалён", Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .create(), MainActivity.this);
                }


            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing by any means drops the dialog reference and hides the container, so
                // the next show starts from null.
                mBottomSheetDialog = null;
                mBottomSheet.setVisibility(View.GONE);
            }
        }, MainActivity.this, headerIcon, header);


    }


    /**
     * Counter menu with the two items from createDeleteRenameRoomsItems. The checks are separate
     * ifs, but the two icons differ, so at most one branch runs per click.
     */
    public void showBottomSheetDialog(final int headerIcon, final String header, final CounterItem counterItem) {
        mBottomSheet.setVisibility(View.VISIBLE);
        BottomSheetUtil.showBottomSheetDialog(mBottomSheet, mBehavior, mBottomSheetDialog, behavoiurWrapper, createDeleteRenameRoomsItems(), new ItemAdapter.ItemListener() {
            @Override
            public void onItemClick(Item item) {
                if (behavoiurWrapper.get() != null) {
                    mBottomSheet.post(new Runnable() {
                        @Override
                        public void run() {
                            behavoiurWrapper.get().setState(BottomSheetBehavior.STATE_HIDDEN);
                        }
                    });
                }

                mBottomSheet.setVisibility(View.GONE);

                if (item.getDrawableResource() == R.drawable.ic_delete_24) {
                    FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_counter_delete_ask));
                    DialogInterface.OnClickListener yesClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_room_delete_done));

                            // The counter row is deleted by id before the list is reloaded, so the
                            // reload no longer shows it; the Snackbar reports the counter's title.
                            CounterTable.getInstance().deleteById(counterItem.counterId);
                            updateRoomsList();
                            Snackbar.make(topArea, "Счетчик " + counterItem.getTitle(false) + " удалён", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    };
                    DialogsHelper.askDeleteCounter(MainActivity.this, yesClick);
                }
                if (item.getDrawableResource() == R.drawable.ic_rename) {
                    FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_room_rename_choose));

                    // Opens the counter editor for this counter under the selected address;
                    // RESULT_OK comes back as REQ_CODE_UPDATE_ROOMSLIST and reloads the rooms.
                    startActivityForResult(CreateEditCounterActivity.getIntent(MainActivity.this, addressesList.get(currentSelectedAddress).id, counterItem, null, true, addressesList.get(currentSelectedAddress).city), REQ_CODE_UPDATE_ROOMSLIST);
                }
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
                mBottomSheet.setVisibility(View.GONE);
            }
        }, MainActivity.this, headerIcon, header);
    }


    /**
     * The loop stops at the first counter of the address that has any value row; that decides
     * whether the e-mail item is enabled. Menu order is: add counters, edit, share and house page
     * (both only with a non-empty slug), e-mail, CSV export, delete. For example, an address with
     * an empty slug and no readings gets five items, with e-mail disabled.
     */
    public List<ItemWDisabled> createDeleteAddressItems(AddressItem addressItem) {
        boolean dataPresentForAnyRoom = false;

        Cursor cCOnterAddress = CounterTable.getInstance().getByAddressId(addressItem.id);
        while (cCOnterAddress.moveToNext()) {
            Cursor counterValue = CounterValueTable.getInstance().getByCounterId(CounterTable.getId(cCOnterAddress));
            if (counterValue.moveToFirst()) {
                dataPresentForAnyRoom = true;
                break;
            }
            counterValue.close();
        }
        cCOnterAddress.close();

        List<ItemWDisabled> data = new ArrayList<>();
        data.add(new ItemWDisabled(R.drawable.ic_add_box_24, "Добавить счетчики"));
        data.add(new ItemWDisabled(R.drawable.ic_rename, "Редактировать адрес"));
        if (!addressItem.slug.isEmpty())
            data.add(new ItemWDisabled(R.drawable.ic_tszh_share, "Поделиться"));
        if (!addressItem.slug.isEmpty())
            data.add(new ItemWDisabled(R.drawable.ic_referral, "Страница дома на сайте"));
        ItemWDisabled sendEMail = new ItemWDisabled(R.drawable.ic_outline_email_24, "Отправить показания по E-mail");
        // The e-mail entry is added in both branches; without readings it is only marked disabled.
        if (dataPresentForAnyRoom)
            data.add(sendEMail);
        else {
            sendEMail.disabled = true;
            data.add(sendEMail);
        }

        data.add(new ItemWDisabled(R.drawable.ic_share_transparent, "Эскспорт в CSV"));
        data.add(new ItemWDisabled(R.drawable.ic_delete_24, "Удалить"));

        return data;
    }

    /**
     * Fixed two-item menu for a single counter: edit, then delete, matched by icon in the counter
     * sheet's click handler.
     */
    public List<ItemWDisabled> createDeleteRenameRoomsItems() {
        List<ItemWDisabled> data = new ArrayList<>();
        data.add(new ItemWDisabled(R.drawable.ic_rename, "Редактировать"));
        data.add(new ItemWDisabled(R.drawable.ic_delete_24, "Удалить"));
        return data;
    }

    public void addRoom(long addressId, String addressCity) {
        // RESULT_OK from the counter editor comes back with REQ_CODE_UPDATE_ROOMSLIST and reloads
        // the rooms of the selected address.
        startActivityForResult(CreateEditCounterActivity.getIntent(MainActivity.this, addressId, addressCity), REQ_CODE_UPDATE_ROOMSLIST);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is acted on; a cancelled or failed result leaves the screen as it is.
        if (requestCode == REQ_CODE_UPDATE_ROOMSLIST && resultCode == RESULT_OK) {
            updateRoomsList();
        }

        if (requestCode == REQ_CODE_UPDATE_ADDRESSLIST && resultCode == RESULT_OK) {
            // After adding an address, the first address is selected and the pager is rebuilt so
            // the new one appears among the pages.
            currentSelectedAddress = 0;
            updateAccountList(currentSelectedAddress);
            checkGreeting();
        }

        if (requestCode == REQ_CODE_EDIT_ONE_ADDRESS && resultCode == RESULT_OK)
            updateCurrentAddressFragment();

        // The flag is cleared for an immediate button update. onResume, which follows
        // onActivityResult, reloads the rooms and recomputes the flag from NotificationsTable.
        if (requestCode == REQ_CODE_SHOW_NOTIFICATIONS && resultCode == RESULT_OK) {
            showNotificationEnabled = false;
            updateNotifyButton();
            updateWebLinkButton();
        }
    }


    /**
     * Bus handler: the rooms are reloaded only under the same App flag condition that
     * updateNotifyArea checks.
     */
    @Subscribe
    public void onNeedShowReply(EventShowReply eventShowReply) {
        if (App.getInstance().needDisplayPlayReply && (!App.getInstance().isCalculatingPeriod || App.getInstance().isCalculateComplete))
            updateRoomsList();
    }

    /**
     * First resets the expanded layout. Then, when needDisplayPlayReply is set and either no
     * period is being calculated or the calculation is complete, a task is posted 2000 ms later on
     * this thread's Handler that calls AskerControler.setTarget with the FB_DELAY constants and
     * opens GFeedbackActivity.
     */
    public void updateNotifyArea() {
        updateStatusArea(false);

        if (App.getInstance().needDisplayPlayReply && (!App.getInstance().isCalculatingPeriod || App.getInstance().isCalculateComplete)) {
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            final Context context = MainActivity.this;

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    AskerControler.setTarget(App.getInstance().getCurrenDate().getTime(), Constants.FB_DELAY_COUNTER_DAYS, Constants.FB_DELAY_COUNTER_ENTERS, context, settings);

                    Intent intent = new Intent(context, GFeedbackActivity.class);
                    startActivity(intent);
                }
            }, 2000);
        }
    }


    /**
     * With true, the period notice replaces the counter list: the ring and web buttons and the
     * list are hidden, and the days text is filled. With false, the buttons are recomputed and the
     * list and normal status area come back.
     */
    public void updateStatusArea(boolean rollUp) {
        if (rollUp) {

            notificationArea.setVisibility(View.VISIBLE);
            statusArea.setVisibility(View.INVISIBLE);
            statusAreaOff.setVisibility(View.VISIBLE);

            secondButtonRing.setVisibility(View.GONE);
            thirdButtonWebLink.setVisibility(View.GONE);
            countersRecycleList.setVisibility(View.GONE);

            fillNotifyDays();
        } else {

            updateNotifyButton();
            updateWebLinkButton();

            notificationArea.setVisibility(View.GONE);
            statusArea.setVisibility(View.VISIBLE);
            statusAreaOff.setVisibility(View.INVISIBLE);
            countersRecycleList.setVisibility(View.VISIBLE);
        }
    }

    //разобъётся согласно количеству дней
    public void fillNotifyDays() {
        // Outside a calculation period, the fixed text from getPeriodText and "ежемесячно" are
        // shown.
        int days = 0;
        if (!App.getInstance().isCalculatingPeriod) {
            textCount.setText(getPeriodText());
            textAction.setText("ежемесячно");
        } else {
            // days is daysToCalculate + 1, and the number shown is days - 1. Traces: days 1 gives
            // "ПОСЛЕДНИЙ ДЕНЬ", days 2 gives "ОСТАЛСЯ 1 ДЕНЬ", days 3 gives "ОСТАЛОСЬ 2 ДНЯ", and
            // days 6 gives "ОСТАЛОСЬ 5 ДНЕЙ".
            days = App.getInstance().daysToCalculate + 1;


            if (days == 1)
                textCount.setText("ПОСЛЕДНИЙ ДЕНЬ");
            else {
                String st = (days == 1 || days == 2 ? "ОСТАЛСЯ " : "ОСТАЛОСЬ ");
                st += (days - 1);
                st += (days == 1 || days == 2 || days == 21 ? " ДЕНЬ" : (((days >= 6) && (days <= 21 || days >= 25)) ? " ДНЕЙ" : " ДНЯ"));

                textCount.setText(st);
            }
            textAction.setText("снимите показания счетчиков");
        }

    }


    /**
     * k is the share of the scroll range still open: 1 when fully expanded, 0 when collapsed. For
     * example, with a range of 400 and an offset of -300, k is 0.25, so the address text gets
     * alpha 0.75, the top area 0.0625 and the home button 0.9375.
     */
    AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            float k = (appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset)) / (1.0f * appBarLayout.getTotalScrollRange());

            toolbarAddressDescrArea.setAlpha(1 - k);
            topAreaContainer.setAlpha(k * k);
            homeaction.setAlpha(1 - k * k);

            // Within 10 px of full collapse the bar counts as rolled, but only when addresses
            // exist; with none, the expanded controls are applied through rollOff.
            if (appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset) > 10)
                updateCollapseState(false);
            else {
                if (addressesList.size() > 0)
                    updateCollapseState(true);
                else
                    rollOff();
            }
        }
    };

    /**
     * The UI is only switched when the state really changes, so the many offset callbacks during a
     * scroll do not redo it each time.
     */
    public void updateCollapseState(boolean rollStateOn) {
        if (isRollStateOn != rollStateOn) {
            isRollStateOn = rollStateOn;
            updateCollapseState();
        }
    }

    /**
     * Applies the current flag unconditionally; onResume uses it to restore the toolbar controls.
     */
    public void updateCollapseState() {
        if (isRollStateOn)
            rollOn();
        else
            rollOff();
    }

    @OnClick(R.id.moveRight)
    public void onRight(View view) {
        moveRight();
    }

    @OnClick(R.id.moveLeft)
    public void onLeft(View view) {
        moveLeft();
    }

    /**
     * The left chevron hides on the first page and the right one on the last, and both hide when
     * there are no pages. For example, with 3 pages on page 1 both show; with 1 page both hide.
     */
    private void updateNextPrevChevron() {
        int currentItem = horizontalAddressViewPager.getCurrentItem();
        int count = (mainAddressAdapter.getCount());
        if (count == 0) {
            moveLeft.setVisibility(View.GONE);
            moveLeftArea.setVisibility(View.GONE);

            moveRight.setVisibility(View.GONE);
            moveRightArea.setVisibility(View.GONE);

            return;
        }

        if (currentItem == 0) {
            moveLeft.setVisibility(View.GONE);
            moveLeftArea.setVisibility(View.GONE);
        } else {
            moveLeft.setVisibility(View.VISIBLE);
            moveLeftArea.setVisibility(View.VISIBLE);
        }

        if (currentItem == count - 1) {
            moveRight.setVisibility(View.GONE);
            moveRightArea.setVisibility(View.GONE);
        } else {
            moveRight.setVisibility(View.VISIBLE);
            moveRightArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the status area's layout space while the bar is collapsed. The buttons are
     * recomputed because their visibility depends on isRollStateOn, and the more button replaces
     * the add button.
     */
    private void rollOn() {
        statusArea.setVisibility(View.INVISIBLE);
        updateNotifyButton();
        updateWebLinkButton();

        moreAction.setVisibility(View.VISIBLE);
        addaction.setVisibility(View.GONE);
    }

    /**
     * The status area is shown only when addresses exist; settings and add are shown and the more
     * menu is hidden.
     */
    private void rollOff() {
        if (addressesList.size() > 0) {
            statusArea.setVisibility(View.VISIBLE);
        }

        updateNotifyButton();
        updateWebLinkButton();

        moreAction.setVisibility(View.GONE);
        settingsAction.setVisibility(View.VISIBLE);
        addaction.setVisibility(View.VISIBLE);
    }

    public void expandToolbar() {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
        layoutParams.getBehavior();

        // The list is scrolled to its top before the bar expands with animation, so the expanded
        // header shows above the first rooms.
        countersRecycleList.smoothScrollToPosition(0);
        appbar.setExpanded(true, true);

    }

    View.OnClickListener actionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches every action button by view id; ids not listed here do nothing.
            switch (v.getId()) {
                case R.id.firstButtonCalendar:
                    updateStatusArea(true);
                    break;
                case R.id.secondButtonRing:
                case R.id.notificationAction:
                    // Both notification buttons open NotificationsActivity for the selected
                    // address, and only when a valid selection exists.
                    if (currentSelectedAddress != -1 && addressesList.size() > 0) {
                        long currentAddressId = addressesList.get(currentSelectedAddress).id;
                        startActivityForResult(NotificationsActivity.getStartIntent(MainActivity.this, currentAddressId), REQ_CODE_SHOW_NOTIFICATIONS);
                    }
                    break;
                case R.id.statusAreaOff:
                    updateStatusArea(false);
                    break;
                case R.id.weblinkAction:
                case R.id.thirdButtonWebLink:
                    // Outside Khabarovsk a link opens only when a slug is present; a Khabarovsk
                    // address opens its page_url, as updateWebLinkButton shows the button for it.
                    if (addressesList.get(currentSelectedAddress).slug.isEmpty() && !addressesList.get(currentSelectedAddress).city.equals("Хабаровск")) {
                        return;
                    } else {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        // Same URL rule as updateWebLinkButton. If no browser can handle the
                        // intent, a toast is shown instead of starting it.
                        String weburlShow = addressesList.get(currentSelectedAddress).city.equals("Владивосток") ? "http://www.housing.example/off/" + addressesList.get(currentSelectedAddress).slug + ".html?utm_source=offo&utm_medium=main_view" : "";
                        weburlShow = addressesList.get(currentSelectedAddress).city.equals("Хабаровск") ? addressesList.get(currentSelectedAddress).page_url : weburlShow;

                        if (weburlShow.isEmpty())
                            return;
                        Uri uri = Uri.parse(weburlShow);
                        browserIntent.setData(uri);
                        if (Util.checkIntentCanbeHandled(MainActivity.this, browserIntent))
                            startActivity(browserIntent);
                        else
                            Toast.makeText(MainActivity.this, "Отсутсвует интернет-браузер для открытия страницы", Toast.LENGTH_LONG).show();
                    }

                    break;
                case R.id.homeaction:
                    // The home button only acts in the rolled state, where it scrolls up and
                    // expands the bar.
                    if (isRollStateOn) {
                        expandToolbar();
                    }
                    break;
                case R.id.settingsAction:
                    startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                    break;
                case R.id.addaction:
                    addNewAddress();
                    break;
                case R.id.moreAction:
                    if (currentSelectedAddress != -1 && addressesList.size() > 0) {
                        AddressItem addressItemShowDialog = addressesList.get(currentSelectedAddress);
                        // The sheet header icon depends on whether the address has a slug.
                        // addressesList is passed as the edited list, and showAsExpanded is false,
                        // so the early return never applies here.
                        showBottomSheetDialog(addressItemShowDialog.slug.isEmpty() ? R.drawable.place_none : R.drawable.ic_w_poi, addressItemShowDialog.getAddress(), addressItemShowDialog, false, addressesList);
                    }
                    break;
            }
        }
    };


    public void moveRight() {
        // ViewPager clamps the target to the valid page range, so pressing right on the last page
        // stays there; a real page change fires onPageSelected.
        horizontalAddressViewPager.setCurrentItem(horizontalAddressViewPager.getCurrentItem() + 1);
    }

    public void moveLeft() {
        horizontalAddressViewPager.setCurrentItem(horizontalAddressViewPager.getCurrentItem() - 1);
    }

    /**
     * Otto delivers this only between onResume and onPause. Each progress event recomputes App's
     * info and reloads the rooms of the selected address.
     */
    @Subscribe
    public void setBusUpdateProgress(BusUpdateProgressOnly busEvent) {
        Log.e(App.TAG, "MainAct setBusUpdateProgress BusUpdateProgressOnly" + busEvent.valueItem.valueDay);
        App.getInstance().updateCalculateInfo();
        reloadRoomList(currentSelectedAddress);
        roomsCounterrMainAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void updateCounters(UpdateMainCountersActivity mainCountersActivity) {
        App.getInstance().updateCalculateInfo();
        reloadRoomList(currentSelectedAddress);
        roomsCounterrMainAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true for down and scroll, so a GestureDetectorCompat built with it reports those
     * gestures as handled.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final String DEBUG_TAG = "Gestures";

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

    }

    /**
     * Builds the text report for one address. Counters come ordered by type, and a type header is
     * written each time the type of a counter with readings differs from the previous one, so
     * same-type counters group under one header. Only the first value row of each counter is
     * reported, and its id is collected for marking as sent.
     */
    private ShareContainer prepareBody(AddressItem addressItem) {
        Cursor cCOnterAddress = CounterTable.getInstance().getByAddressIdOrderType(addressItem.id);

        // The month and the year are compared, so a reading from the same month of an earlier
        // year does not count as current.
        int nowMonth = App.getInstance().getCurrenCalendar().get(Calendar.MONTH);
        int nowYear = App.getInstance().getCurrenCalendar().get(Calendar.YEAR);
        boolean isAllValuesFromThisMonth = true;

        String body = "";
        List<Long> listId = new ArrayList<>();
        String strListCountersType;
        String strListCountersTypeTemp = "";
        while (cCOnterAddress.moveToNext()) {
            Cursor cRoom = RoomTable.getInstance().getById(CounterTable.getRoomId(cCOnterAddress));
            String strRoomName = "";
            if (cRoom.moveToFirst()) {
                strRoomName = RoomTable.getTitle(cRoom);
            }
            cRoom.close();

            String counterSN = CounterTable.getCounterNumber(cCOnterAddress);
            long roomId = CounterTable.getRoomId(cCOnterAddress);
            int counterType = CounterTable.getCounterType(cCOnterAddress);
            long counterId = CounterTable.getId(cCOnterAddress);


            Cursor cValues = CounterValueTable.getInstance().getByCounterId(counterId);
            // The header is decided before the value is read, so a counter without readings
            // neither opens a new group nor changes the last written type.
            if (cValues.getCount() > 0) {
                strListCountersType = CounterTable.getStringCounterNameByIDEmail(counterType);
                if (!strListCountersTypeTemp.equals(strListCountersType)) {
                    strListCountersTypeTemp = strListCountersType;
                    body += "\n" + strListCountersType + ":\n";
                }
            }


            if (cValues.moveToFirst()) {
                String stringItemValue = "";
                // типы 0, 1, 4 хранятся в литрах, выводим в м³
                if (counterType == CounterTable.TYPE_COLD_WATER || counterType == CounterTable.TYPE_HOT_WATER || counterType == CounterTable.TYPE_GAS) {
                    // Example: a cold-water valueDay of 12345 becomes 12.345 with three decimals,
                    // using the default locale's decimal separator, followed by " м³".
                    float value = CounterValueTable.getValueDay(cValues) / 1000f;
                    stringItemValue = String.format(Locale.getDefault(), "%.3f", value) + " м³";
                } else if (counterType == CounterTable.TYPE_ENERGO_DAY) {
                    // Day-only electricity prints the raw integer with ",0"; any other type,
                    // including night tariffs and heat, prints both day and night values.
                    stringItemValue = CounterValueTable.getValueDay(cValues) + ",0" + " кВт⋅ч";
                } else {
                    stringItemValue = "день - " + CounterValueTable.getValueDay(cValues) + ",0" + " кВт⋅ч" + ", ночь - " + CounterValueTable.getValueNight(cValues) + ",0" + " кВт⋅ч";
                }

                long timestamp = CounterValueTable.getTimestamp(cValues);

                body += "№" + counterSN + " (" + strRoomName + "): " + stringItemValue + " на " + Util.getDateForEmail(timestamp) + "\n";
                listId.add(CounterValueTable.getId(cValues));

                Calendar finManaualCalendar = App.getInstance().getCurrenCalendar();
                finManaualCalendar.setTimeInMillis(timestamp);
                // A single reading outside the current month and year is enough to make the report
                // count as not fully current, which brings up the warning dialog before sending.
                if (nowMonth != finManaualCalendar.get(Calendar.MONTH) || nowYear != finManaualCalendar.get(Calendar.YEAR)) {
                    isAllValuesFromThisMonth = false;
                }
            }
        }

        return new ShareContainer(body,isAllValuesFromThisMonth,listId);
    }

    /**
     * Opens a mail composer with the report as body. Both dialog paths start it and register
     * shareReceiver; only the "yes" path also marks the readings as sent. Incomplete data first
     * shows the warning, whose negative button cancels everything.
     */
    private void sendEmail(final AddressItem addressItem) {
        if (addressItem == null) return;
        FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_email_send_press));

        ShareContainer shc = prepareBody(addressItem);

        final EmailIntentBuilder emailIntentBuilder = EmailIntentBuilder.from(this)
                .subject("Показания: " + addressItem.getAddress())
                .body(shc.body);

        DialogInterface.OnClickListener yesClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    emailIntentBuilder.start();
                    // Registration and marking come after start(); if start() throws, the
                    // exception is logged and nothing is registered or marked.
                    registerReceiver(shareReceiver, new IntentFilter(shareAction));
                    broadcastRegistered++;

                    markAllValuesAsSended(shc.listValues);

                } catch (Exception e) {
                    App.logCrashlytics(e);
                }
            }
        };

        DialogInterface.OnClickListener noClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    emailIntentBuilder.start();
                    registerReceiver(shareReceiver, new IntentFilter(shareAction));
                    broadcastRegistered++;
                } catch (Exception e) {
                    App.logCrashlytics(e);
                }
            }
        };


        if(!shc.allValuesFromCurrentMonth) {
            showNotAllDataWarning(yesClick, noClick);
        } else {
            showShareAndComplete(yesClick, noClick);
        }

    }

    /**
     * Unregisters itself on the first broadcast and lowers the counter. The chosen target comes
     * from EXTRA_CHOSEN_COMPONENT, and its class name with dots turned into underscores, for
     * example "a.b.C" becoming "a_b_C", is appended to "share_" as the event name.
     */
    final BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            context.unregisterReceiver(this);
            broadcastRegistered--;
            ComponentName clickedAppComp = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
            String clickedAppName = clickedAppComp.getClassName().replace(".", "_");
            FA.getInstance(getApplicationContext()).logEvent("share_" + clickedAppName);
        }
    };

    /**
     * Shares the report as plain text with a header line through a system chooser. The dialog flow
     * matches sendEmail: the "yes" path marks the readings as sent, and both paths register the
     * receiver before starting the chooser, so the broadcast sent after a pick can reach it.
     */
    public void shareToTSZH(AddressItem addressItem) {
        if (addressItem == null) return;
        FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_tszh_send_press));

        ShareContainer shc = prepareBody(addressItem);

        String body_general = "Показания: " + addressItem.getAddress() + "\n" + shc.body;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body_general);
        sendIntent.setType("text/plain");

        Intent broadcastIntent = new Intent(shareAction);
        broadcastIntent.putExtra("test", "test");
        // The broadcast carries the shareAction string, which matches the IntentFilter that shareReceiver
        // is registered with.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Intent.createChooser with an IntentSender exists from API 22, hence the check for above
        // 21. On older versions no pick is reported, and the receiver stays registered until
        // onResume removes it.
        final Intent chooser = Build.VERSION.SDK_INT > 21
                ? Intent.createChooser(sendIntent, "offo", pendingIntent.getIntentSender())
                : Intent.createChooser(sendIntent, "offo");

        DialogInterface.OnClickListener yesClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                registerReceiver(shareReceiver, new IntentFilter(shareAction));
                broadcastRegistered++;
                markAllValuesAsSended(shc.listValues);
                startActivity(chooser);
            }
        };

        DialogInterface.OnClickListener noClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                registerReceiver(shareReceiver, new IntentFilter(shareAction));
                broadcastRegistered++;
                startActivity(chooser);
            }
        };

        if(!shc.allValuesFromCurrentMonth) {
            showNotAllDataWarning(yesClick, noClick);
        } else {
            showShareAndComplete(yesClick, noClick);
        }

    }

    /**
     * Warning step for readings not from the current month. Its positive button goes on to
     * showShareAndComplete with the same two listeners, and its negative button only closes the
     * dialog.
     */
    public void showNotAllDataWarning(DialogInterface.OnClickListener okClick, DialogInterface.OnClickListener cancelClick) {
        new MaterialAlertDialogBuilder(MainActivity.this)
                .setTitle("Предупреждение")
                .setMessage("Не все счетчки содержат показания за последнйи месяц. Все равно отправить?")
                .setPositiveButton(R.string.send_doit,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showShareAndComplete(okClick, cancelClick);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create()
                .show();
    }

    /**
     * Both buttons send: "yes" runs okClick, which also marks the readings as sent, and "no" runs
     * cancelClick, which sends without marking.
     */
    public void showShareAndComplete(DialogInterface.OnClickListener okClick, DialogInterface.OnClickListener cancelClick) {
        new MaterialAlertDialogBuilder(MainActivity.this)
                .setTitle("Пометить счетчики как отправленные?")
                .setMessage("Напротив счетчиков появиться галочка \"отправлено\", в выписках счетчиков появиться запись об отправке данных, в этот отчетный период перестанут приходить уведомления о том, что нужно отправить показания.")
                .setPositiveButton(R.string.yes, okClick)
                .setNegativeButton(R.string.no, cancelClick)
                .create()
                .show();
    }

    /**
     * Sets each value id to ONLINE_STATUS_OK_SENDED. An exception stops the loop and is logged,
     * leaving later ids unchanged; an empty list changes nothing.
     */
    public void markAllValuesAsSended(List<Long> valuesId) {
        try {
            for(long id:valuesId)
                CounterValueTable.getInstance().updateOnlineStatus(id, CounterValueTable.OnlineState.ONLINE_STATUS_OK_SENDED);
        } catch (Exception e) {
            App.logCrashlytics(e);
        }
    }


    /**
     * Экспорт показаний счетчиков адреса в CSV (сводная таблица: строки - даты, колонки - счетчики)
     * @param addressId
     */
    public void exportToFile(long addressId) {
        // The CSV goes to the app cache directory under the name "exported<current millis>.csv",
        // and FileProvider later exposes that path for sharing.
        String baseDir = this.getCacheDir().getAbsolutePath();
        final String strFileCSV = "exported" + App.getInstance().getCurrenDate().getTime() + ".csv";
        String pathFileCSV = baseDir + File.separator + strFileCSV;

        final File csvFile = new File(pathFileCSV);

        String COMMA = ", ";
        // Pivot query: one row per day, with a column x<id> per counter holding that day's max
        // value. Example with water counter 7 and electricity counter 9: "... max(case when
        // counter_id=7 then valueDay/1000.0 else null end) as x7 , max(case when counter_id=9 then
        // valueDay else null end) as x9 from items where counter_id=7 OR counter_id=9 group by
        // date".
        String subSQL = "select strftime('%Y.%m.%d', datetime(timestamp/1000, 'unixepoch')) as date, ";
        String subSQL2 = " where ";

        Cursor cCOnterAddress = CounterTable.getInstance().getByAddressId(addressId);
        int counterAssetsCount = cCOnterAddress.getCount();
        int index = 0;
        while (cCOnterAddress.moveToNext()) {
            long counterID = CounterTable.getId(cCOnterAddress);
            int counterType = CounterTable.getCounterType(cCOnterAddress);

            String valueFieldName = "valueDay/1000.0";
            // Both electricity tariffs read valueDay as stored, while every other type is divided
            // by 1000.0, matching the m³ conversion in prepareBody.
            if (counterType == CounterTable.TYPE_ENERGO_DAY || counterType == CounterTable.TYPE_ENERGO_NIGHT)
                valueFieldName = "valueDay";

            subSQL += ((index == 0 ? "" : COMMA)
                    + "max(case when counter_id=" + counterID
                    + " then " + valueFieldName + " else null end)"
                    + " as x" + counterID + " ");

            subSQL2 += (index == 0 ? "" : "OR ") + "counter_id=" + counterID + " ";
            index++;
        }
        cCOnterAddress.close();

        subSQL += " from items ";
        subSQL += subSQL2;

        subSQL += " group by date";

        // Returns before the query runs because, with no counters, both the column list and the
        // WHERE clause would be empty.
        if (counterAssetsCount == 0)
            return;
        Cursor cMatrixCursor = CounterValueTable.getInstance().getRawQuery(subSQL);

        int dateRowsCount = cMatrixCursor.getCount();

        // Six header rows precede the dates: account, blank, room, counter number, type and blank.
        // Every cell starts as "" in a grid one column wider than the counter count, and column 0
        // holds the row labels.
        int additionalRows = 6;
        int allRowsSize = dateRowsCount + additionalRows;

        List<List<String>> allRows = new ArrayList<>();

        for (int i = 0; i < allRowsSize; i++) {
            allRows.add(new ArrayList<String>(counterAssetsCount + 1));
            for (int j = 0; j < counterAssetsCount + 1; j++) {
                allRows.get(i).add("");
            }
        }

        List<String> counterIDs = new ArrayList<>();

        allRows.get(0).set(0, "лицевой счет");
        allRows.get(1).set(0, "");
        allRows.get(2).set(0, "размещение");
        allRows.get(3).set(0, "счетчик");
        allRows.get(4).set(0, "тип:");
        allRows.get(5).set(0, "");

        CSVWriter label_csv_writer;
        try {
            // An existing file with the same name is appended to; otherwise a new file is created.
            if (csvFile.exists() && !csvFile.isDirectory()) {
                FileWriter file_writer = new FileWriter(pathFileCSV, true);
                label_csv_writer = new CSVWriter(file_writer);
            } else {
                label_csv_writer = new CSVWriter(new FileWriter(pathFileCSV));
            }
            // The headers come from a second pass over the counters, and column col of each data
            // row is the col-th counter of the first pass, so both getByAddressId calls are
            // expected to return the counters in the same order.
            Cursor cCountersAddress = CounterTable.getInstance().getByAddressId(addressId);

            int index2 = 1;
            while (cCountersAddress.moveToNext()) {
                String counterSN = CounterTable.getCounterNumber(cCountersAddress);
                String counterPN = CounterTable.getCounterAccountFirst(cCountersAddress);
                long roomId = CounterTable.getRoomId(cCountersAddress);
                Cursor cRoom = RoomTable.getInstance().getById(roomId);
                String strRoomName = "";
                if (cRoom.moveToFirst())
                    strRoomName = RoomTable.getTitle(cRoom);
                cRoom.close();

                int counterType = CounterTable.getCounterType(cCountersAddress);

                // Unit label: both electricity tariffs use kwh, heat uses Гкал, and every other
                // type falls back to m³.
                String strCounterType = "m³";
                if (counterType == CounterTable.TYPE_ENERGO_DAY
                        || counterType == CounterTable.TYPE_ENERGO_NIGHT)
                    strCounterType = "kwh";
                else if (counterType == CounterTable.TYPE_HEATER)
                    strCounterType = "Гкал";


                allRows.get(0).set(index2, counterPN + "");
                allRows.get(2).set(index2, strRoomName);
                allRows.get(3).set(index2, "№ " + counterSN);
                allRows.get(4).set(index2, CounterTable.getShotCounterName(counterType) + ", " + strCounterType);

                index2++;
                counterIDs.add(String.valueOf(CounterTable.getId(cCountersAddress)));
            }


            // Data rows start below the six headers. Column 0 holds the formatted date, and a null
            // cell, meaning no reading that day, stays "". For example, a water valueDay of 12345
            // is written as "12.345".
            int row = additionalRows;
            while (cMatrixCursor.moveToNext()) {
                for (int col = 0; col < counterIDs.size() + 1; col++) {
                    if (col == 0)
                        allRows.get(row).set(col, cMatrixCursor.getString(col));
                    else if (!cMatrixCursor.isNull(col))
                        allRows.get(row).set(col, String.valueOf(cMatrixCursor.getFloat(col)));
                }
                row++;
            }

            cCountersAddress.close();

            for (int i = 0; i < allRows.size(); i++) {
                String[] rowCells = new String[allRows.get(i).size()];
                rowCells = allRows.get(i).toArray(rowCells);

                label_csv_writer.writeNext(rowCells);
            }
            // Closing the writer flushes the rows to the file; an IOException is logged and the
            // method still goes on to share the file.
            label_csv_writer.close();
        } catch (IOException e) {
            App.logCrashlytics(e);
        }
        cMatrixCursor.close();
        // getUriForFile needs the authority of the FileProvider declared for the build, so debug
        // and release builds use different strings.
        String appAuthString = App.APP_DEBUG ? "offo.vl.ru.offo.debug.fileprovider" :  "offo.vl.ru.offo.fileprovider";
        Uri fileUri = FileProvider.getUriForFile(this, appAuthString , csvFile);

        shareWithBottomGrid(this, bottomSheetLayout, MainActivity.class, fileUri);
    }

    /**
     * Offers the CSV as a content URI with EXTRA_STREAM and FLAG_GRANT_READ_URI_PERMISSION, so the
     * chosen app can read it. Targets are sorted by label in reverse order (rhs compared to lhs),
     * so "B" comes before "A"; a failure to start the picked target is logged.
     */
    public static void shareWithBottomGrid(final Context context, final BottomSheetLayout bottomSheetLayout, Class<?> clazz, Uri fileUri) {
        final InputMethodManager inputManager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "OFFO");

        if (fileUri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        shareIntent.setType("text/csv");

        final View view = new IntentPickerSheetView(context, shareIntent, "Отправить в", new IntentPickerSheetView.OnIntentPickedListener() {
            @Override
            public void onIntentPicked(IntentPickerSheetView.ActivityInfo activityInfo) {
                bottomSheetLayout.dismissSheet();
                try {
                    context.startActivity(activityInfo.getConcreteIntent(shareIntent));
                } catch (Exception e) {
                    App.logCrashlytics(e);
                }
            }
        });
        ((IntentPickerSheetView) view).setSortMethod(new Comparator<IntentPickerSheetView.ActivityInfo>() {
            @Override
            public int compare(IntentPickerSheetView.ActivityInfo lhs, IntentPickerSheetView.ActivityInfo rhs) {
                return rhs.label.compareTo(lhs.label);
            }
        });

        bottomSheetLayout.showWithSheetView(view);
    }

    /**
     * Text variant of the picker above: same subject, reverse label order and error logging, but
     * it sends fullStr as plain text.
     */
    public static void shareWithBottomGrid(final Context context, final BottomSheetLayout bottomSheetLayout, String fullStr) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "OFFO");

        shareIntent.putExtra(Intent.EXTRA_TEXT, fullStr);

        shareIntent.setType("text/plain");

        final View view = new IntentPickerSheetView(context, shareIntent, "Отправить в", new IntentPickerSheetView.OnIntentPickedListener() {
            @Override
            public void onIntentPicked(IntentPickerSheetView.ActivityInfo activityInfo) {
                bottomSheetLayout.dismissSheet();
                try {
                    context.startActivity(activityInfo.getConcreteIntent(shareIntent));
                } catch (Exception ex) {
                    App.logCrashlytics(ex);
                }
            }
        });
        ((IntentPickerSheetView) view).setSortMethod(new Comparator<IntentPickerSheetView.ActivityInfo>() {
            @Override
            public int compare(IntentPickerSheetView.ActivityInfo lhs, IntentPickerSheetView.ActivityInfo rhs) {
                return rhs.label.compareTo(lhs.label);
            }
        });

        bottomSheetLayout.showWithSheetView(view);
    }

    /**
     * After a delete, the deleted id is filtered out of the given list. If exactly one address
     * remains, the push setting is on (default true) and that address has push disabled, the
     * setting is turned off. For example, with addresses A and B, deleting A while B has
     * isPushEnabled false turns push off.
     */
    public void checkPushSettingsChanges(AddressItem addressItem, List<AddressItem> addressList, boolean itemDeleted) {
        /** ищем что в настройках пуша отмечен ТОЛЬКО текущий адрес*/
        if (itemDeleted && addressList != null) {

            List<AddressItem> filteredArrayData = new ArrayList<>();
            for (AddressItem address : addressList) {
                if (address.id != addressItem.id) {
                    filteredArrayData.add(address);
                }
            }

            if (filteredArrayData.size() == 1) {
                //то отключаем пуш
                if (Util.getBooleanSetting(MainActivity.this, "off_preference_push_notification", true, PreferenceManager.getDefaultSharedPreferences(MainActivity.this))) {
                    AddressItem addressItemTemp = filteredArrayData.get(0);

                    if (!addressItemTemp.isPushEnabled) {
                        Util.saveBooleanSettingsApply(MainActivity.this, "off_preference_push_notification", false, PreferenceManager.getDefaultSharedPreferences(MainActivity.this));
                    }
                }
            }
        }
    }

    /**
     * Fixed period text shown in fillNotifyDays when no calculation period is running.
     */
    public String getPeriodText() {
        return "C 20 по 25";
    }
}
