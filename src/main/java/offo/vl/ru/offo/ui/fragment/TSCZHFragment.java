/*
 * Shows five utility SMS numbers (cold water, hot water, electricity, gas, heating) for one
 * address and lets the user pick a city default for each row. Defaults live in the def*SMS fields,
 * which onCityChanged and onAppartmentChanged choose from the current city and the
 * personal-apartment flag. fillUpFields copies them, or the address's own non-empty numbers, into
 * the text views, and updateCompanyHints then labels each number that matches a known SMS center.
 * The Otto bus delivers city and apartment events only between onResume and onPause, and tapping a
 * row opens a popup that writes the default back and posts UpdateCompleteEvent.
 */
package offo.vl.ru.offo.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.bus.BusProvider;
import offo.vl.ru.offo.bus.events.AppartmentPersonalChange;
import offo.vl.ru.offo.bus.events.CityChangeEvent;
import offo.vl.ru.offo.bus.events.UpdateCompleteEvent;
import offo.vl.ru.offo.model.AddressItem;

/**
 * A simple {@link Fragment} subclass that shows the SMS numbers of the utility companies.
 */
public class TSCZHFragment extends Fragment {

    /**
     * Tappable rows; each click listener goes through showPopup(View), which picks the row by its
     * id.
     */
    @BindView(R.id.coldWaterArea) View coldWaterArea;
    @BindView(R.id.hotWaterArea) View hotWaterArea;
    @BindView(R.id.electroArea) View electroArea;
    @BindView(R.id.gasArea) View gasArea;
    @BindView(R.id.heaterArea) View heaterArea;

    /**
     * Displayed SMS numbers; their current text is what the getters return and what
     * updateCompanyHints compares against known centers.
     */
    @BindView(R.id.coldWaterSms) TextView coldWaterSms;
    @BindView(R.id.hotWaterSms) TextView hotWaterSms;
    @BindView(R.id.electroSms) TextView electroSms;
    @BindView(R.id.gasSms) TextView gasSms;
    @BindView(R.id.heaterSms) TextView heaterSms;

    /**
     * Company labels, shown only when the matching number equals the known SMS center for the
     * city.
     */
    @BindView(R.id.coldWaterCompanyString)
    TextView coldWaterCompanyString;

    @BindView(R.id.hotWaterCompanyString)
    TextView hotWaterCompanyString;

    @BindView(R.id.electroCompanyString)
    TextView electroCompanyString;

    @BindView(R.id.gasCompanyString)
    TextView gasCompanyString;

    @BindView(R.id.heaterCompanyString)
    TextView heaterCompanyString;

    /**
     * Stays null when newInstance got no address; fillUpFields then uses only the defaults, and
     * onCityChanged treats the apartment as not personal.
     */
    AddressItem addressItem = null;

    /**
     * Current city, compared by exact string equality in the handlers and in updateCompanyHints;
     * its start value matches the default numbers below.
     */
    String city = "Владивосток";

    /**
     * Per-row default numbers for the current city; an empty value makes showPopup skip the menu
     * and take the manual entry path, as for gas until a city event sets it.
     */
    String defColdSMS = Constants.vladSmsColdWater;
    String defHotSMS = Constants.vladSmsHotWater;
    String defElectroSMS = Constants.vladSmsElectro;
    String defGasSMS = "";
    String defHeaterSMS = Constants.vladSmsHeater;


    public TSCZHFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param addressItem address to show, may be null.
     * @return A new instance of fragment TSCZHFragment.
     */
    public static TSCZHFragment newInstance(AddressItem addressItem) {
        TSCZHFragment fragment = new TSCZHFragment();
        Bundle args = new Bundle();
        // A null address is left out of the bundle, so the containsKey check in onCreateView fails
        // and addressItem stays null.
        if(addressItem!=null)
            args.putSerializable(AddressEditorFragment.INTENT_ADDRESS_ITEM, addressItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tsczh, container, false);
        // Binding must come before onCityChanged and fillUpFields below, which touch the bound
        // views.
        ButterKnife.bind(this, view);
        this.setHasOptionsMenu(false);

        if (getArguments() != null && getArguments().containsKey(AddressEditorFragment.INTENT_ADDRESS_ITEM)) {
            addressItem = (AddressItem) getArguments().getSerializable(AddressEditorFragment.INTENT_ADDRESS_ITEM);
        }

        // fill up info from ADDRESS
        if(addressItem!=null){
            // Called directly rather than through the bus, since the fragment registers only in
            // onResume; this sets the defaults and row visibility for the address's city and fills
            // the fields.
            onCityChanged(new CityChangeEvent(addressItem.city));
        }

        // Runs even with no address, filling the rows from the field defaults for the start city.
        fillUpFields();

        coldWaterArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view);
            }
        });

        hotWaterArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view);
            }
        });

        gasArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view);
            }
        });

        electroArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view);
            }
        });

        heaterArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view);
            }
        });

        return view;
    }

    /**
     * Maps a tapped row to its default number and its text view; any id not listed falls back to
     * the electricity row.
     */
    public void showPopup(View v){
        switch (v.getId()){
            case R.id.coldWaterArea:
                            showPopup(defColdSMS, coldWaterArea, coldWaterSms);
                            break;
            case R.id.hotWaterArea:
                            showPopup(defHotSMS, hotWaterArea, hotWaterSms);
                            break;
            case R.id.electroArea:
                            showPopup(defElectroSMS, electroArea, electroSms);
                            break;
            case R.id.gasArea:
                            showPopup(defGasSMS, gasArea, gasSms);
                            break;
            case R.id.heaterArea:
                            showPopup(defHeaterSMS, heaterArea, heaterSms);
                            break;
            default:
                            showPopup(defElectroSMS, electroArea, electroSms);
                            break;
        }

    }

    /**
     * With an empty default there is nothing to offer, so the manual entry path is taken at once.
     * Otherwise the menu is anchored on clickedView and its default item is retitled with the
     * number. Picking that item writes the number into the row keyed by setter's id and posts
     * UpdateCompleteEvent, the other item goes to manual entry, and any unknown item is not
     * consumed.
     */
    public void showPopup(final String defSms, View clickedView, final View setter) {

        if(defSms.isEmpty()){
            showEnterSmsNumberDialog(setter.getId());
            return;
        }

        PopupMenu popup = new PopupMenu(getActivity(), clickedView);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_sms_change, popup.getMenu());
        MenuItem mi = popup.getMenu().findItem(R.id.menu_default_number);
        mi.setTitle(defSms);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.menu_default_number){
                    applyDefSmsValueSet(setter.getId(), defSms);
                    BusProvider.getInstance().post(new UpdateCompleteEvent());
                    return true;
                }else if(item.getItemId() == R.id.menu_other_number){
                    showEnterSmsNumberDialog(setter.getId());
                    return true;
                }
                return false;
            }
        });
        popup.show();
    }

    public void showEnterSmsNumberDialog(final int setterId) {
        // Only the click listener is created; no dialog is shown.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
    }

    /**
     * Writes value into the text view whose id is setterId (unknown ids go to electricity), then
     * refreshes the company labels, since the number may now match a known center.
     */
    public void applyDefSmsValueSet(int setterId, String value){
        switch (setterId) {
            case R.id.coldWaterSms:
                coldWaterSms.setText(value);
                break;
            case R.id.hotWaterSms:
                hotWaterSms.setText(value);
                break;
            case R.id.electroSms:
                electroSms.setText(value);
                break;
            case R.id.gasSms:
                gasSms.setText(value);
                break;
            case R.id.heaterSms:
                heaterSms.setText(value);
                break;
            default:
                electroSms.setText(value);
                break;
        }
        updateCompanyHints(city);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so city and apartment events arriving while the
        // fragment is not resumed are not delivered.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onCityChanged(CityChangeEvent event){
        // For Владивосток, a personal apartment on the loaded address clears the cold and hot
        // defaults, so those rows fall to manual entry; the gas row is hidden and heating is
        // shown. Хабаровск takes its own constants, shows gas and hides heating. Any other city
        // clears every default and shows gas.
        city = event.city;
        if(city.equals("Владивосток")) {

            if(addressItem != null && addressItem.isPersonalApparment ) {
                defColdSMS  = "";
                defHotSMS   = "";
            } else {
                defColdSMS = Constants.vladSmsColdWater;
                defHotSMS = Constants.vladSmsHotWater;
            }

            defElectroSMS = Constants.vladSmsElectro;
            defGasSMS = Constants.vladSmsGas;
            defHeaterSMS = Constants.vladSmsHeater;
            gasArea.setVisibility(View.GONE);
            heaterArea.setVisibility(View.VISIBLE);
        }else if(city.equals("Хабаровск")){
            defColdSMS = Constants.khabSmsColdWater;
            defHotSMS = Constants.khabSmsHotWater;
            defElectroSMS = Constants.khabSmsElectro;
            defGasSMS = Constants.khabSmsGAZ;
            defHeaterSMS = Constants.khabSmsHeater;
            gasArea.setVisibility(View.VISIBLE);
            heaterArea.setVisibility(View.GONE);
        }else{
            defColdSMS = "";
            defHotSMS = "";
            defElectroSMS = "";
            defGasSMS = "";
            defHeaterSMS = "";
            gasArea.setVisibility(View.VISIBLE);
        }
        // The defaults changed, so the rows are refilled; saved address numbers that are non-empty
        // still take precedence.
        fillUpFields();
        updateCompanyHints(city);
    }

    @Subscribe
    public void onAppartmentChanged(AppartmentPersonalChange appartment){
        // Reacts only in Владивосток; elsewhere the event leaves everything unchanged. Unlike
        // onCityChanged, it takes the flag from the event, not from addressItem, and leaves the
        // gas and heating defaults as they were.
        if(city.equals("Владивосток")) {
            if(appartment.isPersonal) {
                defColdSMS  = "";
                defHotSMS   = "";
            } else {
                defColdSMS = Constants.vladSmsColdWater;
                defHotSMS = Constants.vladSmsHotWater;
            }

            defElectroSMS = Constants.vladSmsElectro;
            gasArea.setVisibility(View.GONE);
            heaterArea.setVisibility(View.VISIBLE);

            fillUpFields();
            updateCompanyHints(city);
        }
    }

    void fillUpFields(){

        // Without an address every row shows its default. With one, each row shows the saved
        // number unless that is the empty string: for example, coldSms "" shows defColdSMS, while
        // a saved non-empty hotSms is shown as is.
        if(addressItem == null) {
            coldWaterSms.setText(defColdSMS);
            hotWaterSms.setText(defHotSMS);
            electroSms.setText(defElectroSMS);
            gasSms.setText(defGasSMS);
            heaterSms.setText(defHeaterSMS);
        }else{
            coldWaterSms.setText(this.addressItem.coldSms.isEmpty()?defColdSMS:addressItem.coldSms);
            hotWaterSms.setText(this.addressItem.hotSms.isEmpty()? defHotSMS: addressItem.hotSms);
            electroSms.setText(this.addressItem.electroSms.isEmpty()?defElectroSMS: addressItem.electroSms);
            gasSms.setText(this.addressItem.gasSms.isEmpty()? defGasSMS : addressItem.gasSms);
            heaterSms.setText(this.addressItem.heaterSms.isEmpty()? defHeaterSMS : addressItem.heaterSms);
        }

        updateCompanyHints(city);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnTSCZHFragmentInteractionListener {
        public void onSaveSmss(String coldSms, String hotSms, String elecroSms);
    }

    /**
     * Returns the number as currently displayed, whether it came from a default, the address or a
     * popup choice.
     */
    public String getColdSms() {
        return coldWaterSms.getText().toString();
    }

    public String getHotSms() {
        return hotWaterSms.getText().toString();
    }

    public String getElectroSms() {
        return electroSms.getText().toString();
    }

    public String getGasSms() {
        return gasSms.getText().toString();
    }

    public String getHeaterSms() {
        return heaterSms.getText().toString();
    }

    /**
     * Unknown cities hide all five labels. For a city that isPreDefinedCity accepts, row index 0
     * is Владивосток and 1 is any other, and columns 0 to 4 are cold, hot, electricity, gas and
     * heating. Example: city Хабаровск gives sCity 1; if gasSms shows exactly
     * Constants.smsCenters[1][3], gasCompanyString becomes visible with smsCentersHints[1][3],
     * otherwise it is hidden.
     */
    public void updateCompanyHints(String city){
        int sCity;
        sCity = 0; //Владивосток
        if(AddressEditorFragment.isPreDefinedCity(city)==false){
            coldWaterCompanyString.setVisibility(View.GONE);
            hotWaterCompanyString.setVisibility(View.GONE);
            electroCompanyString.setVisibility(View.GONE);
            gasCompanyString.setVisibility(View.GONE);
            heaterCompanyString.setVisibility(View.GONE);
            return;
        }
        // если выбран другой город, то тогда там другие СМСки ...
        if(city.equals("Владивосток") == false){
            sCity = 1;
        }

        // ...а теперь смотрим так же, что за номер и что за действия

        // холодная вода
        if(coldWaterSms.getText().toString().equals(Constants.smsCenters[sCity][0])){
            coldWaterCompanyString.setVisibility(View.VISIBLE);
            coldWaterCompanyString.setText(Constants.smsCentersHints[sCity][0]);
        }else{
            coldWaterCompanyString.setVisibility(View.GONE);
        }

        // горячая вода
        if(hotWaterSms.getText().toString().equals(Constants.smsCenters[sCity][1])){
            hotWaterCompanyString.setVisibility(View.VISIBLE);
            hotWaterCompanyString.setText(Constants.smsCentersHints[sCity][1]);
        }else{
            hotWaterCompanyString.setVisibility(View.GONE);
        }

        // электричество
        if(electroSms.getText().toString().equals(Constants.smsCenters[sCity][2])){
            electroCompanyString.setVisibility(View.VISIBLE);
            electroCompanyString.setText(Constants.smsCentersHints[sCity][2]);
        }else{
            electroCompanyString.setVisibility(View.GONE);
        }

        // газ
        if(gasSms.getText().toString().equals(Constants.smsCenters[sCity][3]) ){
            gasCompanyString.setVisibility(View.VISIBLE);
            gasCompanyString.setText(Constants.smsCentersHints[sCity][3]);
        }else{
            gasCompanyString.setVisibility(View.GONE);
        }

        // отопление
        if(heaterSms.getText().toString().equals(Constants.smsCenters[sCity][4])){
            heaterCompanyString.setVisibility(View.VISIBLE);
            heaterCompanyString.setText(Constants.smsCentersHints[sCity][4]);
        }else{
            heaterCompanyString.setVisibility(View.GONE);
        }
    }
}
