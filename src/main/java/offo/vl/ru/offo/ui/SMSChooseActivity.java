/*
 * Lets the user choose the phone number that SMS readings for one counter go to: either the
 * default number from the intent or a user number, which a dialog can enter or replace. getIntent
 * packs the address id, counter type, default number, current user number and hint, and onCreate
 * reads them back. onCreate then applies a theme and colours picked by counter type, and
 * initNumbers shows or hides the two rows. onDefault, onUser and the dialog's OK handler update
 * defSelected, changes and resultSMS. done returns resultSMS to the caller under
 * INTENT_SELECTEDSMS only when changes is set.
 */
package offo.vl.ru.offo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import offo.vl.ru.offo.FA;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.model.CounterItem;
import offo.vl.ru.offo.util.Util;

public class SMSChooseActivity extends BaseActivity {


    /**
     * Extra keys: getIntent writes these names, onCreate reads them, and the caller reads the
     * chosen number back under INTENT_SELECTEDSMS.
     */
    public static String INTENT_ADDRESS_ID = "intent_address_id";
    public static String INTENT_COUNTER_TYPE = "intent_counter_id";
    public static String INTENT_DEFSMS = "intent_def_sms";
    public static String INTENT_SELECTEDSMS = "intent_selected_sms";
    public static String INTENT_HINT = "intent_common_hint";



    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    long addressId;
    int counterType;

    /**
     * defSMS, selectedSMS and defaultHint are overwritten in onCreate with getStringExtra results,
     * so they are null when the extra is absent; resultSMS is what done returns when changes is
     * set.
     */
    String defSMS = "", selectedSMS = "", defaultHint = "", resultSMS = "";

    /**
     * defSelected records which row shows the check mark; changes tells done whether to attach
     * resultSMS to the result.
     */
    boolean defSelected = true, changes = false;
    /**
     * Colour resources start with the cold-water palette, and fillColorS replaces them for other
     * counter types.
     */
    int colorRes = R.color.design_cold_water,  colorStatusRes = R.color.design_cold_water_dark, valueAreaRes = R.color.design_cold_water, editColor = R.color.white, colorHightlight = R.color.design_energy_accent,
            colorValueEditDayHint = R.color.design_hint_zero_coldw;



    @BindView(R.id.defaultSMSArea)
    View defaultSMSArea;
    @BindView(R.id.defaultSms)
    TextView defaultSms;
    @BindView(R.id.checkedDefault)
    ImageView checkedDefault;


    @BindView(R.id.user1Area)
    View user1Area;
    @BindView(R.id.user1Sms)
    TextView user1Sms;
    @BindView(R.id.checkedUser)
    ImageView checkedUser;



    @BindView(R.id.addNumber)
    View addNumber;


    @BindView(R.id.defaultCompanyString)
    TextView hint;


    /**
     * The caller must pass an addressId other than -1, or onCreate cancels and finishes the
     * screen.
     */
    public static Intent getIntent(Context context, long addressId, int counterType, String defSms, String selectedSms, String commonHint) {
        Intent intent = new Intent(context, SMSChooseActivity.class);

        intent.putExtra(INTENT_ADDRESS_ID, addressId);
        intent.putExtra(INTENT_COUNTER_TYPE, counterType);
        intent.putExtra(INTENT_DEFSMS, defSms);
        intent.putExtra(INTENT_SELECTEDSMS, selectedSms);
        intent.putExtra(INTENT_HINT, commonHint);

        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type's theme is set before the layout is inflated, so the views take its colours.
        setTheme(getThemeByType(getIntent().getIntExtra(INTENT_COUNTER_TYPE, 0)));
        setContentView(R.layout.activity_sms_choose);
        ButterKnife.bind(this);


        if (getIntent() != null) {
            addressId = getIntent().getLongExtra(INTENT_ADDRESS_ID, -1);
            counterType = getIntent().getIntExtra(INTENT_COUNTER_TYPE, 0);
            defSMS = getIntent().getStringExtra(INTENT_DEFSMS);
            selectedSMS = getIntent().getStringExtra(INTENT_SELECTEDSMS);
            defaultHint = getIntent().getStringExtra(INTENT_HINT);
            // -1 is the getLongExtra default, so a missing address id ends the screen with
            // RESULT_CANCELED.
            if (addressId == -1) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setTitle(CounterItem.getTitle(counterType, false, ""));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_w_back);
        }
        Util.setUpAppBarShadow(appbar);

        // Must run after ButterKnife.bind, because it paints the bound appbar as well as the
        // status bar.
        fillColorS();


        initNumbers();
    }


    /**
     * A null or empty default number hides the default row. A non-empty user number shows its row
     * checked and clears defSelected; otherwise the user row is hidden and the default stays
     * selected.
     */
    public void initNumbers() {
        if (defSMS != null && !defSMS.isEmpty()) {
            defaultSms.setText(defSMS);
            hint.setText(defaultHint);
        }else {
            defaultSMSArea.setVisibility(View.GONE);
        }

        if (selectedSMS != null && !selectedSMS.isEmpty()) {
            checkedDefault.setVisibility(View.GONE);
            checkedUser.setVisibility(View.VISIBLE);
            user1Sms.setText(selectedSMS);
            defSelected = false;
        } else {
            user1Area.setVisibility(View.GONE);
            defSelected = true;
        }

    }


    /**
     * Energy day and night share one palette. Any type not listed, cold water included, keeps the
     * field defaults, and the chosen colours are then applied to the appbar and status bar.
     */
    void fillColorS() {
        switch (counterType) {
            case CounterTable.TYPE_HOT_WATER:
                colorRes = R.color.design_hot_water;
                colorStatusRes = R.color.design_hot_water_dark;
                valueAreaRes = R.color.design_hot_water;
                colorValueEditDayHint = R.color.design_hint_zero_hotw;
                break;
            case CounterTable.TYPE_ENERGO_DAY:
            case CounterTable.TYPE_ENERGO_NIGHT:
                colorRes = R.color.design_energy;
                colorStatusRes = R.color.design_energy_dark;
                valueAreaRes = R.color.design_energy;
                editColor = R.color.white;
                colorHightlight = R.color.design_energy_accent;
                colorValueEditDayHint = R.color.design_hint_zero_energy;
                break;
            case CounterTable.TYPE_GAS:
                colorRes = R.color.design_gas;
                colorStatusRes = R.color.design_gas_dark;
                valueAreaRes = R.color.design_gas;
                colorValueEditDayHint = R.color.design_hint_zero_hotw;
                break;
            case CounterTable.TYPE_HEATER:
                colorRes = R.color.design_heater;
                colorStatusRes = R.color.design_heater_dark;
                valueAreaRes = R.color.design_heater;
                colorValueEditDayHint = R.color.design_hint_zero_heater;
                break;
            default:
        }
        appbar.setBackgroundColor(getResources().getColor(colorRes));
        fillStatusBarColorIfNeeded(colorStatusRes);
    }

    /**
     * Resolves the colour resource and sets it as the window's status bar colour.
     */
    void fillStatusBarColorIfNeeded(int colorRes) {
        getWindow().setStatusBarColor(getResources().getColor(colorRes));
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating anything, so the toolbar carries no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow behaves like back: done sets the result before the screen closes.
        if (id == android.R.id.home) {
            done();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // done must set the result before super closes the activity, or the caller would not
        // receive it.
        done();
        super.onBackPressed();
    }

    /**
     * With changes, the result carries resultSMS under INTENT_SELECTEDSMS, and that can be an
     * empty string after the number was cleared. Without changes, RESULT_OK comes with no data, so
     * the caller keeps its current number.
     */
    private void done() {
        if (changes) {
            setResult(Activity.RESULT_OK, new Intent().putExtra(INTENT_SELECTEDSMS, resultSMS));
        } else {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @OnClick(R.id.defaultSMSArea)
    public void onDefault() {
        // Tapping the row that is already selected returns early, so changes stays false when the
        // user only re-taps the current choice.
        if (defSelected) return;

        defSelected = true;
        checkedUser.setVisibility(View.GONE);
        checkedDefault.setVisibility(View.VISIBLE);
        changes = true;
        resultSMS = defSMS;
    }

    @OnClick(R.id.user1Area)
    public void onUser() {
        // Mirrors onDefault: the user row only takes the selection when the default row holds it,
        // and the result becomes selectedSMS.
        if (!defSelected) return;

        defSelected = false;
        checkedUser.setVisibility(View.VISIBLE);
        checkedDefault.setVisibility(View.GONE);
        changes = true;
        resultSMS = selectedSMS;
    }


    /**
     * OK reads the masked field's raw text, which is the typed digits without the mask; Cancel has
     * no listener and just closes the dialog.
     */
    @OnClick(R.id.addNumber)
    public void onAddNumber() {
        DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_value_settings_cancel_done));
                MaskedEditText editText = ((AlertDialog) dialog).findViewById(R.id.sms);
                String editStr = editText.getRawText();
                // Empty input when there is no default number clears the choice: both check marks
                // are hidden and an empty string becomes the result.
                if (editStr.isEmpty() && defSMS.isEmpty()) {
                    defSelected = true;
                    checkedUser.setVisibility(View.INVISIBLE);
                    checkedDefault.setVisibility(View.INVISIBLE);
                    changes = true;

                    selectedSMS = "";
                    resultSMS = selectedSMS;
                    return;
                }

                // Input shorter than 10 digits shows a toast and changes nothing. Empty input gets
                // "empty number entered" and partial input such as "912345" gets "number not fully
                // entered".
                if (editStr.length()<10) {
                    Toast.makeText(SMSChooseActivity.this, editStr.isEmpty() ? "Вы ввели пустой номер" : "Номер введен не до конца", Toast.LENGTH_LONG).show();
                    return;
                }

                // The stored number is "+7" plus the digits; for example, raw "9123456789" becomes
                // "+79123456789". When that equals the default number nothing changes, so no
                // duplicate user row appears.
                if (!defSMS.equals("+7" + editStr)) {
                    defSelected = false;
                    user1Area.setVisibility(View.VISIBLE);
                    checkedUser.setVisibility(View.VISIBLE);
                    checkedDefault.setVisibility(View.GONE);
                    changes = true;
                    selectedSMS = "+7" + editStr;
                    user1Sms.setText(selectedSMS);
                    resultSMS = selectedSMS;
                }
            }

        };
        new MaterialAlertDialogBuilder(this).setTitle(R.string.create_edit_counter_sms).setView(R.layout.dialog_sms_number)
                .setPositiveButton(android.R.string.ok, onOk).setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Uses the same type grouping as fillColorS; an unknown type falls back to the cold-water
     * theme.
     */
    private int getThemeByType(int type) {
        switch (type) {
            case CounterTable.TYPE_HOT_WATER:
                return R.style.AppThemeSMSEditHot;
            case CounterTable.TYPE_ENERGO_DAY:
            case CounterTable.TYPE_ENERGO_NIGHT:
                return R.style.AppThemeSMSEditElectro;
            case CounterTable.TYPE_GAS:
                return R.style.AppThemeSMSEditGas;
            case CounterTable.TYPE_HEATER:
                return R.style.AppThemeSMSEditHeater;
            default:
                return R.style.AppThemeSMSEditCold;
        }
    }

}
