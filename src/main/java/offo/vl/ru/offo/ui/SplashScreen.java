/*
 * Startup screen that runs one-time steps and picks the next screen. When Play Services are
 * available it starts the subscription check and push registration, and it runs a one-off counter
 * update guarded by a preference flag. Preference flags and whether any address exists then decide
 * between IntroInfoActivity and NoAddressActivity. That activity launches after 1500 ms, and the
 * splash then finishes.
 */
package offo.vl.ru.offo.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.push.GcmUtils;
import offo.vl.ru.offo.push.newpush.RegistrationIntentService;
import offo.vl.ru.offo.service.CheckSubscribeOnline;
import offo.vl.ru.offo.service.CompleteAddressService;
import offo.vl.ru.offo.util.Util;

public class SplashScreen extends BaseActivity {

    /**
     * Keys of one-time boolean flags kept in the default SharedPreferences.
     */
    public static String INTRO_SHOWED = "prefence_info_showed";
    public static String INTRO_30_SHOWED = "prefence_info_30_showed";
    public static String INTRO_43_CNTCLEARED = "pref_cntrsa_cleared";
    public static String BACKUP_SHOWED = "prefence_backup_showed";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);



        if (GcmUtils.checkPlayServices(this)) {
            CheckSubscribeOnline.startActionCheckOnline(this, false);
        }


        // The flag is saved only after updateAllDipComplete succeeds, so a failure is logged and
        // the step runs again on the next launch.
        if (!Util.getBooleanSetting(this, INTRO_43_CNTCLEARED, false, PreferenceManager.getDefaultSharedPreferences(this))) {
            try{
                CounterTable.getInstance().updateAllDipComplete(false);
                Util.saveBooleanSettingsApply(this, INTRO_43_CNTCLEARED, true, PreferenceManager.getDefaultSharedPreferences(this));
            }catch (Exception e){
                App.logCrashlytics(e);
            }
        }



        boolean showed = Util.getBooleanSetting(this, INTRO_SHOWED, false, PreferenceManager.getDefaultSharedPreferences(this));
        boolean showedBackup = Util.getBooleanSetting(this, BACKUP_SHOWED, false, PreferenceManager.getDefaultSharedPreferences(this));




        initPushNotification();



        // If either flag is unset, one stored address is enough to mark both intro flags as seen,
        // so an existing user skips the intro; the cursor is closed in every case.
        if (!showed || !showedBackup) {


            Cursor cursor = AddressesTable.getInstance().list();
            if (cursor != null && cursor.getCount() > 0) {
                Util.saveBooleanSettingsApply(this, INTRO_SHOWED, true, PreferenceManager.getDefaultSharedPreferences(this));
                Util.saveBooleanSettingsApply(this, INTRO_30_SHOWED, true, PreferenceManager.getDefaultSharedPreferences(this));
                showed = true;
            }
            if (cursor != null) {
                cursor.close();
            }
        } else if (!Util.getBooleanSetting(this, INTRO_30_SHOWED, false, PreferenceManager.getDefaultSharedPreferences(this))) {
            Util.saveBooleanSettingsApply(this, INTRO_30_SHOWED, true, PreferenceManager.getDefaultSharedPreferences(this));

            Intent intent  = new Intent(getApplicationContext(), IntroInfoActivity.class);
            intent.putExtra(IntroInfoActivity.intro_30, true);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    startActivity(intent);
                    finish();
                }
            }, 1500);




            CompleteAddressService.startActionCheck(getApplicationContext(), false);



            // Returns so the launch below does not post a second activity.
            return;
        }

        // A user who has seen the intro goes to NoAddressActivity; a new user gets the intro, and
        // INTRO_30 is set as well so the intro_30 variant is not shown later.
        Intent intent = showed ? new Intent(getApplicationContext(), NoAddressActivity.class) : new Intent(getApplicationContext(), IntroInfoActivity.class);
        if (!showed) {
            Util.saveBooleanSettingsApply(this, INTRO_30_SHOWED, true, PreferenceManager.getDefaultSharedPreferences(this));
        }

        CompleteAddressService.startActionCheck(getApplicationContext(), false);



        // The delay keeps the splash on screen for 1500 ms; finish removes it so back does not
        // return to it.
        new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    startActivity(intent);
                    finish();
                }
            }, 1500);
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
     * Push registration is started only when Play Services are available.
     */
    public void initPushNotification() {
        if (GcmUtils.checkPlayServices(this)) {
            RegistrationIntentService.startRegService(this, false, false);
        }
    }
}
