/*
 * Entry screen shown while no addresses are stored: it lets the user add a first address, open
 * settings or start restoring a backup, and it moves on to MainActivity as soon as any address
 * exists. onCreate binds the views, wires the two toolbar buttons through one shared listener,
 * then checks the address table and the backup prompt. onResume repeats the prompt check and
 * reloads addresses only when the App-wide flag says a backup was restored. Results from
 * AddAddressActivity (request 1) and BackupRestoreActivity (request 11) arrive in
 * onActivityResult, and every path to MainActivity fades out and finishes this activity so it is
 * not left on the back stack.
 */
package offo.vl.ru.offo.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.FA;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.model.AddressItem;
import offo.vl.ru.offo.ui.settings.SettingsActivity;
import offo.vl.ru.offo.util.Util;

public class NoAddressActivity extends BaseActivity {

    /**
     * Request code passed to AddAddressActivity; onActivityResult matches on it.
     */
    public static final int REQ_CODE_UPDATE_ADDRESSLIST = 1;


    @BindView(R.id.appbar) AppBarLayout appbar;
    /**
     * Panel offering a backup restore; its visibility is decided by updateBackupArea and by the
     * onNo handler.
     */
    @BindView(R.id.backupArea) View backupArea;
    @BindView(R.id.coordinator) public CoordinatorLayout coordinator;
    @BindView(R.id.toolbar) public Toolbar toolbar;
    @BindView(R.id.homeaction) ImageButton homeaction;
    @BindView(R.id.settingsAction) ImageButton settingsAction;
    /**
     * Progress overlay that the backup check callbacks hide.
     */
    @BindView(R.id.initProgressArea) View initProgressArea;


    /**
     * One listener serves both toolbar buttons, dispatching on the clicked view's id; any other id
     * is ignored.
     */
    View.OnClickListener actionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.homeaction:
                    addNewAddress();
                    break;
                case R.id.settingsAction:
                    Intent i = new Intent(NoAddressActivity.this, SettingsActivity.class);
                    startActivity(i);
                    break;

            }

        }
    };
    /////////
    // LIFECYCLE
    ////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_address);
        // Binding must follow setContentView, because the views are looked up in the window that
        // layout fills; the listener wiring below relies on these fields being set.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        Util.setUpAppBarShadow(appbar);
        homeaction.setOnClickListener(actionsClickListener);
        settingsAction.setOnClickListener(actionsClickListener);


        // May finish this activity immediately if addresses already exist.
        reloadAddresses();
        updateBackupArea();

    }

    @Override
    public void onResume() {
        updateBackupArea();
        // Checked here because a restore done elsewhere fills the table while this screen is
        // paused; the flag is cleared first so each restore triggers exactly one reload.
        if(App.isBackupWasRestored.get()){
            App.isBackupWasRestored.set(false);
            reloadAddresses();
        }
        // Runs on every resume, whether or not a restore happened.
        App.getInstance().updateCalculateInfo();
        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    ////////
    // INTERNAL
    ////////


    private void addNewAddress() {

        // Launched for a result so a successful add can move straight to MainActivity.
        Intent i = new Intent(this, AddAddressActivity.class);
        startActivityForResult(i, REQ_CODE_UPDATE_ADDRESSLIST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_UPDATE_ADDRESSLIST:
                // Only RESULT_OK counts; cancelling the add screen leaves the user here.
                if(resultCode == RESULT_OK) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    // Fade transition; finish removes this screen, so pressing back in
                    // MainActivity does not return here.
                    overridePendingTransition(R.anim.fadein_500, R.anim.fadeout_500);
                    finish();
                }
                break;

            // Result from BackupRestoreActivity, started with request code 11 by onCheckStart and
            // onCheckSuccess.
            case 11:
                if(resultCode == RESULT_OK){
                    // Hides the prompt immediately once BACKUP_SHOWED has been stored as true.
                    if(Util.getBooleanSetting(this, SplashScreen.BACKUP_SHOWED, false,
                            PreferenceManager.getDefaultSharedPreferences(this))){
                        backupArea.setVisibility(View.GONE);
                    }
                    // Moves on only if the restore left at least one address; a null or empty list
                    // keeps this screen.
                    List<AddressItem> addressList = AddressesTable.getInstance().getAddresses();
                    if(addressList != null && addressList.size() > 0) {
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.fadein_500, R.anim.fadeout_500);
                        finish();
                    }
                }
                break;

        }

    }

    /**
     * Reads every row of the address table into AddressItem objects, though only the count decides
     * anything: one or more rows opens MainActivity and finishes this screen, zero rows keeps it.
     */
    public void reloadAddresses() {
        List<AddressItem> addressesList = new ArrayList<>();
        AddressItem addedItem;

        // moveToNext walks the cursor to its end; an empty table skips the loop entirely.
        Cursor cursor = AddressesTable.getInstance().list();
        while (cursor.moveToNext()) {
            // The second constructor argument is always null here.
            addedItem = new AddressItem(AddressesTable.getAddress(cursor),
                    null,
                    AddressesTable.getId(cursor),
                    AddressesTable.getApparment(cursor),
                    AddressesTable.getIsPersonalAppartment(cursor),
                    AddressesTable.getSlug(cursor),
                    AddressesTable.getCity(cursor),
                    AddressesTable.getColdSms(cursor),
                    AddressesTable.getHotSms(cursor),
                    AddressesTable.getElectroSms(cursor),
                    AddressesTable.getGasSms(cursor),
                    AddressesTable.getPageUrl(cursor),
                    AddressesTable.getHeaterSms(cursor),
                    AddressesTable.getIsPushEnabled(cursor));
            addressesList.add(addedItem);
        }
        cursor.close();
        if(addressesList.size() > 0){
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.fadein_500, R.anim.fadeout_500);
            finish();
        } else {
            //если адресов нет, сохраняем id описания новой версии приложения

            if(App.getInstance().needShowWhatsNew){
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                Util.saveIntSettingsApply(this, Constants.PREF_APP_NEWVERSION_DESCR_ID, Constants.APP_NEWVERSION_ID, prefs);
                App.getInstance().needShowWhatsNew = false;
            }
        }
    }

    /**
     * Declining stores BACKUP_SHOWED as true, so updateBackupArea keeps the panel hidden from now
     * on, and the panel is also hidden at once.
     */
    @OnClick(R.id.buttonNo)
    public void onNo(View view) {
        FA.getInstance(App.getInstance()).logEvent("BACKUP_restore_screen_click_NO");
        Util.saveBooleanSettingsApply(this, SplashScreen.BACKUP_SHOWED, true,
                PreferenceManager.getDefaultSharedPreferences(this));
        backupArea.setVisibility(View.GONE);
    }
    /**
     * Logs the click, then opens the restore screen with request code 11, whose result
     * onActivityResult handles.
     */
    @OnClick(R.id.buttonCheck)
    public void onCheckStart(View view) {
        FA.getInstance(App.getInstance()).logEvent("BACKUP_restore_screen_click_Check");
        startActivityForResult(new Intent(this, BackupRestoreActivity.class), 11);
    }
    /**
     * Success callback of a backup check: hides the overlay, then opens the restore screen with
     * the same request code 11.
     */
    public void onCheckSuccess(){
        hideInitProgress();
        startActivityForResult(new Intent(this, BackupRestoreActivity.class), 11);
    }
    /**
     * Failure callback when no backup file exists: hides the overlay and shows a fixed message.
     */
    public void onCheckFailNoFile(){
        hideInitProgress();
        showSnack("Резервная копия не найдена в google drive.");
    }
    /**
     * Failure callback for other errors: shows the caller's message as given.
     */
    public void onCheckFailError(String message){
        hideInitProgress();
        showSnack(message);
    }
    /**
     * Attaches a long snackbar to the content root, so it appears over whatever layout is current.
     */
    public void showSnack(String message){
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    private void showInitProgress(){
        initProgressArea.setVisibility(View.VISIBLE);
    }
    private void hideInitProgress(){
        initProgressArea.setVisibility(View.GONE);
    }

    /**
     * Shows the panel only while BACKUP_SHOWED is unset or false (it defaults to false) and
     * App.useBackup is true; otherwise hides it.
     */
    private void updateBackupArea() {
        if(!Util.getBooleanSetting(this, SplashScreen.BACKUP_SHOWED,
                false, PreferenceManager.getDefaultSharedPreferences(this))
                && App.useBackup){
            backupArea.setVisibility(View.VISIBLE);
        } else {
            backupArea.setVisibility(View.GONE);
        }
    }


}
