/*
 * Lets the user pick a city, type a street address and an apartment, and then either stores a new
 * address with its default rooms and meters or updates an existing one. Typing in the address
 * field starts a background lookup. Its result comes back over the event bus and, if it still
 * matches the field, supplies the slug, the full address and the page link used by the check hint.
 * The host must be AddAddressActivity, which supplies the done menu item, the stored item and the
 * fragment holding the SMS numbers; bus delivery lasts only from onResume to onPause. An existing
 * address opens read-only by removing the fields' key listeners, and a tap or focus gives them
 * back. Saving goes through addOrChangeAddresss, which writes the tables, starts the subscription
 * or check services and closes the activity.
 */
package offo.vl.ru.offo.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.FA;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.bus.BusProvider;
import offo.vl.ru.offo.bus.events.AppartmentPersonalChange;
import offo.vl.ru.offo.bus.events.CityChangeEvent;
import offo.vl.ru.offo.bus.events.UpdateCompleteEvent;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.NotificationsTable;
import offo.vl.ru.offo.db.tables.RoomTable;
import offo.vl.ru.offo.model.AddressItem;
import offo.vl.ru.offo.model.SlugItem;
import offo.vl.ru.offo.rest.AutoCompleteItem;
import offo.vl.ru.offo.rest.JsonSlugResult;
import offo.vl.ru.offo.rest.RestClient;
import offo.vl.ru.offo.service.CompleteAddressService;
import offo.vl.ru.offo.service.SubscribeAddressService;
import offo.vl.ru.offo.ui.AddAddressActivity;
import offo.vl.ru.offo.util.DialogsHelper;
import offo.vl.ru.offo.util.Util;

import retrofit2.Response;

/**
 * Фрагмент создания \ редактирования адреса
 */
public class AddressEditorFragment extends Fragment implements SearchFragment.OnSearchFragmentInteractionListener, CityChooseFragment.OnCityChooseFragmentInteractionListener {

    /**
     * Argument keys read in onCreateView: the serialized AddressItem, which is absent for a new
     * address, and whether an existing address opens straight into edit mode.
     */
    public static String INTENT_ADDRESS_ITEM = "address_item";
    public static String INTENT_EDITMODEONSTART = "iseditmodeonstart";
    public static String INTENT_SHOW_TSZH = "show_tszh";
    private static final String[] COUNTRIES = new String[]{
            "Belgium", "France", "Italy", "Germany", "Spain"
    };


    @BindView(R.id.editAddress)
    TextInputEditText editAddress;
    @BindView(R.id.addressText)
    TextView addressTextView;
    @BindView(R.id.textAppartment)
    TextView textAppartment;
    @BindView(R.id.editAppartment)
    TextInputEditText editAppartment;
    @BindView(R.id.apppartmentArea)
    View apppartmentArea;
    @BindView(R.id.flatWrapper)
    View flatWrapper;
    @BindView(R.id.checkboxPersonal)
    AppCompatCheckBox checkboxPersonal;
    @BindView(R.id.place_icon)
    ImageView place_icon;
    @BindView(R.id.checkAddressImage)
    ImageView checkAddressImage;
    @BindView(R.id.checkAddressProgress)
    ProgressBar checkAddressProgress;
    @BindView(R.id.checkAddressText)
    TextView checkAddressText;
    @BindView(R.id.checkAddressArea)
    View checkAddressArea;
    @BindView(R.id.topAddressView)
    LinearLayout topAddressView;
    @BindView(R.id.cityNeedDefineArea)
    View cityNeedDefineArea;
    @BindView(R.id.cityArea)
    View cityArea;

    /**
     * Values of the address being edited. addressText is the text last loaded or picked from
     * search, and the address watcher compares the field against it to decide whether the slug
     * still applies.
     */
    String addressText = "";
    String appartmentText = "";
    String page_url = "";
    String addressSlug = "";
    /**
     * Full address returned by the lookup. It stays empty until a lookup matches, and whether it
     * is empty sets the check-complete flag when an edit is saved.
     */
    String completeAdress = "";
    String city = "";
    /**
     * SMS numbers read from the TSCZH fragment by getSmsData; a number equal to the city's default
     * is kept as empty text.
     */
    String coldSMS = "";
    String hotSMS  = "";
    String electroSMS  = "";
    String gasSMS  = "";
    String heaterSMS  = "";
    @BindView(R.id.city)
    TextView cityTextView;
    @BindView(R.id.selectCityText)
    TextView selectCityText;

    /**
     * Latest lookup task; only this one can be cancelled when the field is cleared.
     */
    SlugTask slugTask;

    boolean editModeOnStart = false;
    boolean loadedIsPersonalAppartment = false;
    boolean isPersonalAppartment = false;
    boolean autoCompleteHide = false;
    /**
     * True when the address text alone passes the length and house-number checks, or when a lookup
     * has matched; updateCompleteHint shows the check area only while it is true.
     */
    boolean addressCompleteReady = false;
    /**
     * Set when a lookup starts and cleared when its result arrives, so the hint can show the
     * progress state.
     */
    boolean addressCheckInProgress = false;
    public boolean changesSaved = false;
    boolean switchMode = false;
    /**
     * -1 marks a new address. Any other value is the stored row id, which selects update instead
     * of insert when saving and locks the city choice.
     */
    long addressId = -1;
    /**
     * True while the fields accept typing; the click and focus listeners read it so that edit mode
     * is entered only once.
     */
    public boolean isEditMode = false;

    /**
     * The fields' original key listeners, captured once in onCreateView so that read-only mode can
     * remove them and edit mode can put them back.
     */
    KeyListener keyaddressListener;
    KeyListener keyappartmentListener;


    public AddressEditorFragment() {

    }

    /**
     * A null item leaves the argument out, and onCreateView then treats the screen as a new
     * address with addressId -1.
     */
    public static AddressEditorFragment newInstance(AddressItem addressItem, boolean isEditModeOnStart) {
        AddressEditorFragment fragment = new AddressEditorFragment();
        Bundle bundle = new Bundle();
        if (addressItem != null){
            bundle.putSerializable(AddressEditorFragment.INTENT_ADDRESS_ITEM, addressItem);
        }
        bundle.putBoolean(INTENT_EDITMODEONSTART, isEditModeOnStart);

        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.content_add_address, container, false);
        setHasOptionsMenu(false);
        ButterKnife.bind(this, v);

        if (getArguments() != null && getArguments().containsKey(INTENT_ADDRESS_ITEM)) {
            AddressItem item = (AddressItem) getArguments().getSerializable(INTENT_ADDRESS_ITEM);
            addressId = item.id;
            addressText = item.address;
            appartmentText = item.appartment;
            addressSlug = item.slug;
            if ("Хабаровск".equals(item.city)) {
                page_url = item.page_url;
            }

            // A null slug is turned into empty text because later code calls isEmpty and equals on
            // it.
            if (addressSlug == null) {
                addressSlug = "";
            }

            page_url = item.page_url;
            isPersonalAppartment = item.isPersonalApparment;
            cityNeedDefineArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("","");
                }
            });
            // The city is set and posted before updateCityBlank runs, so the inputs of a stored
            // address start enabled.
            city = item.city;
            onCityChange();
        }
        // Runs in both cases. With no item the city is empty, so this disables the address inputs
        // until a city is chosen.
        updateCityBlank();



        loadedIsPersonalAppartment = isPersonalAppartment;
        editModeOnStart = getArguments().getBoolean(INTENT_EDITMODEONSTART, false);

        // This first fill runs before the text watchers are attached, so it neither starts a
        // lookup nor clears the stored slug.
        if (addressId != -1) {
            setUpValueaddress(addressText, appartmentText);
            if (isPersonalAppartment) {
                checkboxPersonal.setChecked(true);
            }
            setUpAppartmentVisibility(isPersonalAppartment);
            addressCompleteReady = true;
            switchMode = true;
        }


        // This must run before setUpEditAddress(false, ...) below, which sets both key listeners
        // to null; captured afterwards, there would be nothing to restore when editing starts.
        keyaddressListener = editAddress.getKeyListener();
        keyappartmentListener = editAppartment.getKeyListener();

        //Если адрес уже был внесен, то отключаем клавиатуры.
        if (addressId != -1 && !editModeOnStart) {
            setUpEditAddress(false, true);
        } else {
            switchMode = false;
        }

        editAddress.addTextChangedListener(addressTextWatcher);
        editAppartment.addTextChangedListener(appartmentTextWatcher);

        // The text is set again now that the watchers are attached, so afterTextChanged runs. The
        // text equals addressText, so the stored slug is kept, but the done item is refreshed and
        // a lookup is started.
        if (addressId != -1) {
            setUpValueaddress(addressText, appartmentText);
            switchMode = true;
        }

        editAddress.setOnClickListener(editAddrOnClickList);
        editAppartment.setOnClickListener(editAddrOnClickList);

        editAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

        editAddress.setOnFocusChangeListener(addressFocusListener);

        editAppartment.setOnFocusChangeListener(appartmentFocusListener);

        // Toggling the checkbox hides or shows the apartment input and recomputes the done item.
        // Only for Vladivostok does it also post the change on the bus.
        checkboxPersonal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                isPersonalAppartment = isChecked;
                setUpAppartmentVisibility(isPersonalAppartment);
                updateComplete();
                if (city.equals("Владивосток")) {
                    onPersonalChange(isPersonalAppartment);
                }
            }
        });

        topAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoCompleteHide = true;
            }
        });

        // The city can be chosen only for a new address; a stored address shows its city disabled.
        if (addressId == -1) {
            cityArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCityChoose();
                }
            });
        } else {
            cityTextView.setEnabled(false);
            selectCityText.setEnabled(false);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lets updateist and onCompleteRefresh receive bus events; results posted
        // while the fragment is paused are not delivered here.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Shows the done menu item only when getComplete passes, and separately records whether the
     * address alone is complete. If the activity has no item yet, it returns before
     * addressCompleteReady is updated.
     */
    private void updateComplete() {

        MenuItem item = ((AddAddressActivity)getActivity()).getCompleteItem();

        if (item == null) {
            return;
        }

        if (getComplete()) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }

        addressCompleteReady = getCompleteAddress();

    }


    /**
     * Full check for saving. The address needs at least 4 characters and a house number, and
     * unless the apartment is personal, the apartment text must begin with a digit. Example:
     * address 'Lenina 5' with an empty apartment fails for a shared building but passes with the
     * checkbox set.
     */
    private boolean getComplete() {
        String textAddress = editAddress.getText().toString();
        String apartment = editAppartment.getText().toString();

        if (textAddress.isEmpty() || textAddress.length() < 4 ) {

            return false;
        }


        if (!isPersonalAppartment && apartment.isEmpty()  && !checkAppartment(apartment)) {

            return false;
        }

        if (!isPersonalAppartment && !checkAppartment(apartment)) {

            return false;
        }
        //Что-то указанное в конце не буква, если последний символ цифра, о проверка до номера дома.
        return checkHouseNum(textAddress);

    }

    /**
     * The same address test as getComplete, with no apartment rule.
     */
    private boolean getCompleteAddress() {
        String textAddress = editAddress.getText().toString();

        if (textAddress.isEmpty() || textAddress.length() < 4 ) {

            return false;
        }

        //Что-то указанное в конце не буква, если последний символ цифра, о проверка до номера дома.
        return checkHouseNum(textAddress);

    }

    /**
     * Accepts text that starts with a digit after optional whitespace: '12' and ' 3a' pass, while
     * 'кв 12' and empty text fail.
     */
    boolean checkAppartment(String apartment) {
        Pattern pattern = Pattern.compile("^\\s*\\d+.*");
        Matcher matcher = pattern.matcher(apartment);

        return matcher.find();
    }


    /**
     * find() searches anywhere, so the first alternative already matches any space followed by a
     * digit. 'Lenina 5', 'Lenina 5/2' and 'Lenina 5a' pass; 'Lenina' and 'Lenina5' fail.
     */
    boolean checkHouseNum(String textAddress) {
        Pattern pattern = Pattern.compile(".*\\ \\d+|.*\\ \\d+/\\d+|.*\\ \\d+\\D$");
        Matcher matcher = pattern.matcher(textAddress);

        return matcher.find();
    }


    /**
     * Saves what is in the fields. When needCheckAddress is true, it first compares against the
     * stored addresses and stops with a warning on a match; the warning's OK button calls back
     * with false. A personal apartment is saved with empty apartment text.
     */
    public void addOrChangeAddresss(boolean needCheckAddress) {

        String textAddress = trimSpaces(editAddress.getText().toString());
        String apartment = editAppartment.getText().toString();

        if (isPersonalAppartment) {
            apartment = "";
        }

        if (textAddress.isEmpty()) {
            Toast.makeText(getActivity(), "Вы ввели пустой адрес", Toast.LENGTH_LONG).show();
            return;
        } else{
            if (needCheckAddress && checkIsSameAddress(textAddress, apartment)) {
                showSameAddressWarning();
                return;
            }
        }

        // New address: insert it with its rooms and counters, report success to the caller and
        // close. finish() only asks the activity to close, so the service calls at the end of this
        // method still run.
        if (addressId == -1) {
            addressId = addNewAddress(textAddress, apartment, isPersonalAppartment, addressSlug, completeAdress, page_url);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            FA.getInstance(getContext()).logEvent(getContext().getString(R.string.ga_option_address_add_done));

            if (isPersonalAppartment) {
                FA.getInstance(getContext()).logEvent(getContext().getString(R.string.ga_option_address_personal_apparment_done));
            } else {
                FA.getInstance(getContext()).logEvent(getContext().getString(R.string.ga_option_address_common_apparment_done));
            }

        } else {


            // Existing address: update the row, set the check flag from whether a full address was
            // found, mark it unsubscribed and return the fields to read-only.
            saveChanges(addressId, textAddress, apartment, isPersonalAppartment, addressSlug, completeAdress);
            AddressesTable.getInstance().updateCheckComplete(addressId, !completeAdress.isEmpty());
            AddressesTable.getInstance().updateAddressisSubscribed(addressId, false);

            loadedIsPersonalAppartment = isPersonalAppartment;
            setUpEditAddress(false, true);
            FA.getInstance(getContext()).logEvent(getContext().getString(R.string.ga_option_address_edit_done));

            changesSaved = true;

            //мигрировали Владивосток <=> Хабаровск

            AddressItem item = ((AddAddressActivity)getActivity()).getAddressItem();

            // Set only when the city changed from one of the two known cities to the other. The
            // old slug is then unsubscribed in its city and the new address subscribed in the new
            // one; a move from or to any other city leaves it false.
            boolean needResetPaykviutions = false;
            if (item != null) {
                if (!item.city.equals(city)) {
                    if (item.city.equals("Хабаровск") || item.city.equals("Владивосток")) {
                        if (city.equals("Хабаровск") || city.equals("Владивосток")) {
                            needResetPaykviutions = true;
                        }
                    }
                }
            }

            if (needResetPaykviutions) {
                //отписываем старый адрес.
                SubscribeAddressService.startActionUnsubscribeSlug(getContext().getApplicationContext(), item.slug, item.city, false);
                // подписываем на текущий город.
                SubscribeAddressService.startActionSubscribe(getContext().getApplicationContext(), textAddress, addressSlug, addressId, city, false);
            }

            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }

        // Runs after both branches. With no slug, a completion check service is started; otherwise
        // the address is subscribed by its slug.
        if (addressSlug.isEmpty()){
            CompleteAddressService.startActionCheck(getActivity().getApplicationContext(), false);
        } else {
            SubscribeAddressService.startActionSubscribe(getContext(), completeAdress, addressSlug, addressId, city, false);
        }


    }

    /**
     * Compares case-insensitively on both the address and the apartment against each stored
     * address, and stops at the first match.
     */
    public boolean checkIsSameAddress (String textAddress, String apartment){
        List<AddressItem> items =  AddressesTable.getInstance().getAddresses();
        boolean hasSameAddress = false;
        for (AddressItem item : items) {
            if (textAddress.toLowerCase().equals(item.address.toLowerCase()) && apartment.toLowerCase().equals(item.appartment.toLowerCase())) {
                hasSameAddress = true;
                break;
            }
        }
        return hasSameAddress;
    }

    /**
     * Asks the user about the duplicate. Confirming saves again with the check turned off, so the
     * dialog does not repeat.
     */
    public void showSameAddressWarning() {

        DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                addOrChangeAddresss(false);
            }
        };
        DialogsHelper.askSameAddress(getActivity(), okClickListener);

    }

    /**
     * Fills both fields. For a personal apartment the apartment input is hidden and its text is
     * left unchanged.
     */
    public void setUpValueaddress(String address, String apartment) {
        if (isPersonalAppartment) {
            editAppartment.setVisibility(View.GONE);
        } else {
            editAppartment.setVisibility(View.VISIBLE);
            editAppartment.setText(apartment);
        }
        editAddress.setText(address);
    }

    /**
     * Tapping a read-only field enters edit mode with focus on the address field, whichever field
     * was tapped.
     */
    final View.OnClickListener editAddrOnClickList = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isEditMode) {
                setUpEditAddress(true, true);
            }
        }
    };


    /**
     * With state true, typing is restored, the field chosen by addressEdit gets focus, and the
     * keyboard and the checkbox are shown. With state false, the done item is hidden, the keyboard
     * closed, the key listeners removed so the fields are read-only, and the tap listeners put
     * back. A second call with state true is ignored through isEditMode.
     */
    public void setUpEditAddress(boolean state, boolean addressEdit) {
        if (state) {
            if (isEditMode) {
                return;
            }

            isEditMode = true;
            updateComplete();


            editAddress.setKeyListener(keyaddressListener);
            editAppartment.setKeyListener(keyappartmentListener);

            editAddress.setOnClickListener(null);
            editAppartment.setOnClickListener(null);

            if (addressEdit) editAddress.requestFocusFromTouch(); else editAppartment.requestFocusFromTouch();

            Util.showKeyboard(getContext(), addressEdit ? editAddress : editAppartment);
            editAddress.setSelection(editAddress.getText().toString().length());

            checkboxPersonal.setVisibility(View.VISIBLE);

            if (isPersonalAppartment) {
                checkboxPersonal.setChecked(true);
            }
        } else {
            ((AddAddressActivity)getActivity()).setCompleteItemVisible(false);

            isEditMode = false;

            if (editAddress.hasFocus() || editAppartment.hasFocus()) {
                Util.closeKeyboard(getContext(), editAddress.hasFocus() ? editAddress : editAppartment);
            }


            editAddress.setKeyListener(null);
            editAppartment.setKeyListener(null);

            // Focus listeners are detached while focus is cleared, so the focus changes this
            // causes cannot open the search screen or re-enter edit mode; they are attached again
            // below.
            editAddress.setOnFocusChangeListener(null);
            editAppartment.setOnFocusChangeListener(null);

            editAddress.clearFocus();
            editAppartment.clearFocus();

            editAddress.setOnClickListener(editAddrOnClickList);
            editAppartment.setOnClickListener(editAddrOnClickList);

            editAddress.setOnFocusChangeListener(addressFocusListener);
            editAppartment.setOnFocusChangeListener(appartmentFocusListener);

            checkboxPersonal.setVisibility(View.GONE);

            // The cursor goes back to the start, so the read-only field shows the beginning of a
            // long address.
            editAddress.setSelection(0);
        }
        // Applied in both modes so that the apartment row matches the checkbox.
        setUpAppartmentVisibility(isPersonalAppartment);
    }


    /**
     * For a personal apartment, the keyboard action becomes done and the apartment row is hidden.
     * Otherwise, next moves focus to the apartment field, and its label shows only while the field
     * has text.
     */
    public void setUpAppartmentVisibility(boolean isPersonal) {
        if (isPersonal) {
            editAddress.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editAddress.setNextFocusForwardId(View.NO_ID);
            editAppartment.setVisibility(View.GONE);
            textAppartment.setVisibility(View.GONE);
            apppartmentArea.setVisibility(View.GONE);

        } else {
            editAppartment.setVisibility(View.VISIBLE);
            editAddress.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            editAddress.setNextFocusForwardId(editAppartment.getId());
            editAppartment.setVisibility(View.VISIBLE);
            apppartmentArea.setVisibility(View.VISIBLE);
            textAppartment.setVisibility(editAppartment.getText().length() != 0 ? View.VISIBLE: View.INVISIBLE);

        }
    }


    public void saveChanges(long addressId, String address, String appartment, boolean isPeronalApp, String slug,
                            String completeAdress) {

        // The SMS numbers are read first, because the update below writes the fields that
        // getSmsData fills.
        getSmsData();

        AddressesTable.getInstance().updateAddressInfo(addressId, address, appartment, isPeronalApp, slug, completeAdress, city, coldSMS, hotSMS, electroSMS, gasSMS, page_url, heaterSMS);

    }

    /**
     * Inserts the row, then the default rooms and meters: a common room with a day energy counter,
     * plus a gas counter in Khabarovsk. Unless this is a personal apartment in Vladivostok, it
     * also adds a kitchen and a bathroom, each with cold and hot water counters. Example: a shared
     * flat in Khabarovsk gets three rooms and six counters.
     */
    public long addNewAddress(String address, String appartment, boolean isPeronalApp, String slug, String completeAdress, String page_url) {

        getSmsData();

        long addressId = AddressesTable.getInstance().add(address, appartment, isPeronalApp, slug, completeAdress, city, coldSMS, hotSMS, electroSMS, gasSMS, page_url, heaterSMS);


        // In debug builds, addresses with an even id get two sample notifications.
        if (App.APP_DEBUG) {
            if (addressId % 2 == 0) {
                NotificationsTable.getInstance().add(addressId, "Не будет воды", App.getInstance().getCurrenDate().getTime(),
                        "http://www.city-portal.example/off/blackout/44907.html?utm_source=offo", new Date().getTime());
                NotificationsTable.getInstance().add(addressId, "Не будет воды cjdctv sl", App.getInstance().getCurrenDate().getTime(),
                        "http://www.city-portal.example/off/blackout/44907.html?utm_source=offo", new Date().getTime());
            }
        }

        long roomIdAll = RoomTable.getInstance().add(addressId, "Общий", RoomTable.TYPE_WATER, -1);
        CounterTable.getInstance().add("Общий", roomIdAll, CounterTable.TYPE_ENERGO_DAY, 0, addressId, false, false);
        if (city.equals("Хабаровск")) {
            CounterTable.getInstance().add("Общий", roomIdAll, CounterTable.TYPE_GAS, 1, addressId, false, false);
        }

        if (!(isPeronalApp && city.equals("Владивосток"))) {

            long roomId1 = RoomTable.getInstance().add(addressId, "Кухня", RoomTable.TYPE_WATER, 0);
            CounterTable.getInstance().add("Кухня", roomId1, CounterTable.TYPE_COLD_WATER, 0, addressId, false, false);
            CounterTable.getInstance().add("Кухня", roomId1, CounterTable.TYPE_HOT_WATER, 1, addressId, false, false);

            long roomId2 = RoomTable.getInstance().add(addressId, "Санузел", RoomTable.TYPE_WATER, 1);
            CounterTable.getInstance().add("Санузел", roomId2, CounterTable.TYPE_COLD_WATER, 0, addressId, false, false);
            CounterTable.getInstance().add("Санузел", roomId2, CounterTable.TYPE_HOT_WATER, 1, addressId, false, false);
        }

        return addressId;
    }

    /**
     * Replaces double spaces in one pass and trims the ends: '  a  b ' becomes 'a b', but four
     * spaces in a row become two.
     */
    public static String trimSpaces(String input) {
        return String.copyValueOf(input.toCharArray()).replace("  ", " ").trim();
    }

    TextWatcher addressTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The label above the address shows only while the field has text.
            addressTextView.setVisibility(editable.length() == 0 ?View.INVISIBLE : View.VISIBLE);

            String addressString =  editable.toString();

            // Text that differs from the loaded or picked address drops the slug and the full
            // address. A new lookup starts at once if the text already has a house number.
            if (!addressString.equals(addressText)) {
                addressSlug = "";
                completeAdress = "";
                if (getCompleteAddress()) {
                    startSlugSearch(addressString);
                }
            }
            // Then the done item is refreshed, and a lookup starts for the current text whether it
            // changed or not; empty text cancels the last lookup instead.
            updateComplete();
            startSlugSearch(addressString);
        }
    };

    /**
     * Receives the lookup results that SlugTask posts on the bus. A result is applied only when
     * its search text equals the current field text. A stale one, for example for 'Lenina 1' after
     * the user typed 'Lenina 12', clears the slug, and a result with no slug leaves the fields as
     * they were.
     */
    @Subscribe
    public void updateist(SlugItem slugItem) {
        addressCheckInProgress = false;
        if (slugItem != null && slugItem.slug != null && !slugItem.slug.isEmpty()) {
            if (slugItem.searchString.equals(editAddress.getText().toString())){
                addressSlug = slugItem.slug;
                page_url = slugItem.page_url;

                completeAdress = slugItem.completeAddress;
                addressCompleteReady = true;
            } else {
                addressSlug = "";
            }
        }
        addressCheckInProgress = false;
        updateCompleteHint();
    }

    /**
     * For a known city and non-blank text, this shows progress while a lookup runs, the not-found
     * text with the off pin icon when no slug is known, or the found text. If addressCompleteReady
     * is false, the city is any other or the text is blank, the hint area is hidden.
     */
    private void updateCompleteHint() {
        if (!editAddress.getText().toString().trim().isEmpty() && isPreDefinedCity(city)) {
            if (addressCompleteReady) {

                if (addressCheckInProgress) {
                    checkAddressArea.setVisibility(View.VISIBLE);
                    checkAddressImage.setVisibility(View.GONE);
                    checkAddressProgress.setVisibility(View.VISIBLE);
                    checkAddressText.setText("Проверка адреса …");
                } else
                if (addressSlug.isEmpty()) {
                    checkAddressArea.setVisibility(View.VISIBLE);
                    checkAddressImage.setVisibility(View.VISIBLE);
                    checkAddressProgress.setVisibility(View.GONE);
                    checkAddressText.setText(city.equals("Хабаровск") ? checkAddressText.getContext().getString(R.string.addAddrKhabHintNoAddr) : checkAddressText.getContext().getString(R.string.addAddressVlHintNoAddr));
                    place_icon.setImageResource(R.drawable.ic_place_off);
                } else {
                    checkAddressArea.setVisibility(View.VISIBLE);
                    checkAddressImage.setVisibility(View.VISIBLE);
                    checkAddressProgress.setVisibility(View.GONE);
                    checkAddressText.setText(city.equals("Хабаровск") ? checkAddressText.getContext().getString(R.string.addAddrKhabHintYesAddr) : checkAddressText.getContext().getString(R.string.addAddressVlHintYesAddr));
                    place_icon.setImageResource(R.drawable.ic_place_vector);
                }

            } else {
                checkAddressArea.setVisibility(View.GONE);

                place_icon.setImageResource(R.drawable.ic_place_vector);
            }
        } else {
            checkAddressArea.setVisibility(View.GONE);



        }

    }

    /**
     * Each non-empty call starts a new task without cancelling the earlier one, so several lookups
     * can be in flight; updateist discards the results that no longer match the current text.
     */
    private void startSlugSearch(String searchedAddress) {

        // This is set even for empty text, where no task starts.
        addressCheckInProgress = true;

        if (searchedAddress.isEmpty()) {
            if (slugTask == null) {
                return;
            }
            if (slugTask.getStatus() != AsyncTask.Status.FINISHED) {
                slugTask.cancel(true);
            }
            return;
        }

        slugTask = new SlugTask();
        slugTask.execute(searchedAddress);
    }

    /**
     * Shows the apartment label only while the field has text, and refreshes the done item after
     * each change.
     */
    TextWatcher appartmentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (charSequence.length() == 0) {
                editAppartment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textAppartment.setVisibility(View.INVISIBLE);
            } else {
                editAppartment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textAppartment.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
           updateComplete();
        }
    };


    /**
     * Looks up the typed address on the server off the main thread, then posts a SlugItem on the
     * bus from onPostExecute, which runs on the main thread.
     */
    class SlugTask extends AsyncTask<String, Void, SlugItem> {

        String searchText;


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected SlugItem doInBackground(String... search) {
            String searchString = search[0];
            String slug = "";
            String completeAddressString = "";

            try {
                Response<JsonSlugResult> response;
                // Vladivostok uses one client, whose last argument is always 1 in this branch;
                // every other city goes to the Khabarovsk client.
                if (city.equals("Владивосток")) {
                    response = RestClient.getInstance().getOFFOClient().getSlugSuggest(searchString, App.getInstance()
                            .getCurrenDate().getTime(), city.equals("Владивосток") ? 1 : 2).execute();
                } else {
                    response = RestClient.getInstance().getOFFOClientKhab().getSlugSuggest(searchString, App.getInstance()
                            .getCurrenDate().getTime()).execute();
                }
                // Only the first suggestion is used, and only if it has a non-empty slug;
                // otherwise the slug and the full address stay empty.
                if (response.isSuccessful()) {
                    if (response.body().getAddresses() != null && response.body().getAddresses().size() > 0) {
                        AutoCompleteItem item = response.body().getAddresses().get(0);
                        if (item.getSlug() != null && item.getSlug().length() > 0) {
                            slug = item.getSlug();
                            completeAddressString = item.getAddress();
                        }

                    }
                }
            } catch (Exception e) {
                // Network or parsing errors are logged, and the task still returns an item with an
                // empty slug, which updateist treats as no result.
                if (e.getMessage() != null) {
                    Log.e(App.TAG, e.getMessage());
                }
            }

            // page_url is the fragment field's; onSaveResult sets it before the text that starts this task.
            return new SlugItem(searchString, slug, completeAddressString, page_url);
        }

        @Override
        protected void onPostExecute(SlugItem result) {
            BusProvider.getInstance().post(result);

        }
    }

    /**
     * When the field gets focus in a known city, the search screen opens over R.id.searchFragment
     * with the current text; the user's choice comes back through onSaveResult.
     */
    View.OnFocusChangeListener addressFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

           if (hasFocus && isPreDefinedCity(city)) {
               SearchFragment searchFragment = SearchFragment.newInstance(editAddress.getText().toString(), city);
               getActivity().getSupportFragmentManager().beginTransaction().add(R.id.searchFragment, searchFragment).addToBackStack("SearchFrag").commit();
           }

        }
    };

    /**
     * Focusing the apartment field while it is read-only enters edit mode with focus on the
     * apartment.
     */
    View.OnFocusChangeListener appartmentFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && !isEditMode) {
                setUpEditAddress(true, false);
            }
        }
    };



    /**
     * Opens the city list in the same container as the search screen; the choice returns through
     * onSaveCity.
     */
    public void showCityChoose() {

        CityChooseFragment cityChooseFragment = CityChooseFragment.newInstance(city);
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.searchFragment, cityChooseFragment).addToBackStack("CityFrag").commit();

    }

    /**
     * Stores the chosen city, posts it on the bus, enables the inputs through updateCityBlank and
     * rechecks the done item.
     */
    @Override
    public void onSaveCity(String city) {
        this.city = city;
        cityTextView.setText(city);
        onCityChange();
        updateComplete();
    }

    @Override
    public void onSaveResult(String searchText, String slug, String page_url) {
        // addressText is set before setText, so afterTextChanged finds the field equal to
        // addressText and keeps the slug and page link from the search instead of clearing them.
        addressSlug = slug;
        addressText = searchText;
        this.page_url = page_url;
        editAddress.setText(searchText);
        checkAddressText.setText(city.equals("Хабаровск") ? checkAddressText.getContext().getString(R.string.addAddrKhabHintYesAddr) : checkAddressText.getContext().getString(R.string.addAddressVlHintYesAddr));
    }


    public void onCityChange() {
        BusProvider.getInstance().post(new CityChangeEvent(city));
        updateCityBlank();
    }

    public void onPersonalChange(boolean isPersonal) {
        BusProvider.getInstance().post(new AppartmentPersonalChange(isPersonal));
        updateCityBlank();
    }

    /**
     * If the activity has no TSCZH fragment, the fields keep their earlier values, which are empty
     * unless set before. For the two known cities, a number equal to that city's entry in
     * Constants.smsCenters is saved as empty text. Row 0 is Vladivostok and row 1 Khabarovsk; the
     * columns are cold, hot, electro, gas and heater.
     */
    public void getSmsData() {
        TSCZHFragment f = ((AddAddressActivity)getActivity()).getTSCZHFragment();

        if (f != null) {
            coldSMS = f.getColdSms();
            hotSMS = f.getHotSms();
            electroSMS = f.getElectroSms();
            gasSMS = f.getGasSms();
            heaterSMS = f.getHeaterSms();
        } else {
            return;
        }

        // This return keeps nCity from staying -1 and indexing outside the table.
        if (!isPreDefinedCity(city)) {
            return;
        }

        int nCity = -1;

        if (city.equals("Владивосток")) {
            nCity = 0;
        } else if (city.equals("Хабаровск")) {
            nCity = 1;
        }

        if (coldSMS.equals(Constants.smsCenters[nCity][0])) {
            coldSMS = "";
        }
        if (hotSMS.equals(Constants.smsCenters[nCity][1])) {
            hotSMS = "";
        }
        if (electroSMS.equals(Constants.smsCenters[nCity][2])) {
            electroSMS = "";
        }
        if (gasSMS.equals(Constants.smsCenters[nCity][3])) {
            gasSMS = "";
        }
        if (heaterSMS.equals(Constants.smsCenters[nCity][4])) {
            heaterSMS = "";
        }
    }

    /**
     * Bus event asking for the done item to be recomputed.
     */
    @Subscribe
    public void onCompleteRefresh(UpdateCompleteEvent updateCompleteEvent) {
        updateComplete();
    }

    /**
     * An empty city shows the prompt, disables the address, apartment and checkbox inputs and
     * tells the activity that the TSCZH part is not selectable; a chosen city reverses all of
     * this. The check hint gets the found text for Khabarovsk, and the Vladivostok text for any
     * other city.
     */
    public void updateCityBlank() {
        cityTextView.setText(city);
        if (city.isEmpty()) {
            cityTextView.setVisibility(View.GONE);
            selectCityText.setText("Выберите город");
            selectCityText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            cityTextView.setVisibility(View.VISIBLE);
            selectCityText.setText("город");
            selectCityText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }


        if (city.isEmpty()) {
            cityNeedDefineArea.setVisibility(View.VISIBLE);
            editAddress.setEnabled(false);
            editAppartment.setEnabled(false);
            checkboxPersonal.setEnabled(false);
            ((AddAddressActivity)getActivity()).setTszhSelectable(false);

        } else {
            cityNeedDefineArea.setVisibility(View.GONE);
            editAddress.setEnabled(true);
            editAppartment.setEnabled(true);
            checkboxPersonal.setEnabled(true);
            ((AddAddressActivity)getActivity()).setTszhSelectable(true);
        }
        checkAddressText.setText(city.equals("Хабаровск") ? checkAddressText.getContext().getString(R.string.addAddrKhabHintYesAddr) : checkAddressText.getContext().getString(R.string.addAddressVlHintYesAddr));
    }

    /**
     * Only these two cities get lookups, the search screen, the check hint and the SMS default
     * handling.
     */
    public static boolean isPreDefinedCity(String city) {
        return city.equals("Владивосток") || city.equals("Хабаровск");
    }



}
