/*
 * Central store of app-wide constants. Server base URLs are picked when the class loads, from
 * App.useCustomUrlsPCHost and App.DEBUG_CONSTANTS. The class also holds string keys, job and
 * notification IDs, per-city SMS numbers and service-center labels arranged as parallel tables,
 * meter value length bounds, and arrays of Android resource IDs for onboarding and feedback
 * screens. Many fields are non-final statics evaluated once at class load. The tables built from
 * other fields copy their values at that moment, so reassigning a source field later does not
 * change the table.
 */
package offo.vl.ru.offo;

public class Constants {

    public static final int DAYS_SENDED_VALUE_VALID = 9;

    /**
     * The nested ternary gives the custom-host flag priority over DEBUG_CONSTANTS. With
     * useCustomUrlsPCHost false and DEBUG_CONSTANTS true, the test host is chosen. Both flags are
     * read only once, at class initialization.
     */
    public static String OFFO_DEEP_URL =   App.useCustomUrlsPCHost?"http://172.16.30.142:29341/off/o/"
            :(App.DEBUG_CONSTANTS?"https://test.example":"https://www.portal.example");
    public static String OFFO_BASE_URL =  "https://www.portal.example";
    /**
     * Reads the JVM system property offo.khab.url and falls back to the literal default when the
     * property is unset.
     */
    public static String OFFO_BASE_URL_KHAB =  System.getProperty("offo.khab.url", "https://www.portal-east.example");
    public static final String NOTIFY_HOUR_PREF = "pref_notify_hour";
    public static final String NOTIFY_MINUTES_PREF = "pref_notify_minutes";
    public static final String PREF_APP_CURRENT_VER = "pref_app_current_ver";
    public static final String PREF_LAST_CHECK_MONTH = "pref_lastcheckmonth";
    public static final String PREF_ONLINESUBSCR_CHECK_TIMESTAMP = "pref_online_subscr_timestamp";
    public static final String PREF_APP_NEWVERSION_DESCR_ID = "pref_app_newversion_descr_id";
    public static final int APP_NEWVERSION_ID = 3;
    public static final int VERSIONUPD_NOTIFICATION_ID = 3;

    /**
     * View-type codes for list items. The values are distinct but do not follow the name suffixes:
     * the tail is 3 and the counter item is 4.
     */
    public static int TYPE_VIEW_0_ADDRESS_ITEM = 1;
    public static int TYPE_VIEW_1_ROOM_ITEM = 2;
    public static int TYPE_VIEW_2_COUNTER_ITEM = 4;
    public static int TYPE_VIEW_TAIL = 3;

    public static int  FB_DELAY_COUNTER_NEWVERENTER = 1;
    public static int  FB_DELAY_COUNTER_DAYS = 14;
    public static int  FB_DELAY_COUNTER_ENTERS = 5;

    /**
     * The two codes 0 and 1 separate single-value entries from twin-value entries.
     */
    public static int TYPE_VALUE_VIEW_1_SINGLE = 0;
    public static int TYPE_VALUE_VIEW_2_TWICED = 1;

    public static final int daysPeriodDelta = 5;

    /**
     * The day-of-month window for calculations: 20 through 25 generally, with cold water opening
     * earlier on day 11. These numbers match the 11–25 and 20–25 dates quoted in
     * APP_NEWVERSION_STRING, so change both together.
     */
    public static final int calculationDayOfMounthStart = 20;
    public static final int calculationDayOfMounthEnd = 25;
    public static final int calculationDayOfMounthStartCold = 11;

    /**
     * Each full Russian city name has a two-letter short code next to it.
     */
    public static final String vladCityName = "Владивосток";
    public static final String vladCityNameShort = "vl";
    public static final String khabCityName = "Хабаровск";
    public static final String khabCityNameShort = "kh";

    public static class Api {
        public static final String PUSH_NOTIFICATION_URL = "https://push.example";

        /**
         * Debug and production keys are held separately for each of the two cities.
         */
        public static class Push {
            public static String NOTIFICATION_DEBUG_KEY = "YOUR_NOTIFICATION_DEBUG_KEY";
            public static String NOTIFICATION_DEBUG_KEY_KHAB = "YOUR_NOTIFICATION_DEBUG_KEY_KHAB";
            public static String NOTIFICATION_PROD_KEY = "YOUR_NOTIFICATION_PROD_KEY";
            public static String NOTIFICATION_PROD_KEY_KHAB = "YOUR_NOTIFICATION_PROD_KEY_KHAB";
            public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
        }
    }

    /**
     * When DEBUG_CONSTANTS is true, the Vladivostok cold-water and electricity numbers and the
     * Khabarovsk numbers below take this value instead of their production literals.
     */
    public static String defaultSmsALex = "";
    public static String vladSmsColdWater = App.DEBUG_CONSTANTS?defaultSmsALex:"+70000000001";
    public  static String vladSmsHotWater = "";
    public  static String vladSmsElectro = App.DEBUG_CONSTANTS?defaultSmsALex:"+70000000002";
    public  static String vladSmsGas = "";
    public  static String vladSmsHeater = "";

    /**
     * Static initializers run in textual order, so defaultSmsALex is already set here. Moving this
     * line above it would be an illegal forward reference.
     */
    public static String defaultSmsKhab = defaultSmsALex;
    public static String khabSmsColdWater = App.DEBUG_CONSTANTS?defaultSmsKhab:"+70000000003";
    public static String khabSmsHotWater = "";
    public static String khabSmsElectro = App.DEBUG_CONSTANTS?defaultSmsKhab:"+70000000004";
    /**
     * In production this gas entry uses the same literal as khabSmsColdWater.
     */
    public static String khabSmsGAZ = App.DEBUG_CONSTANTS?defaultSmsKhab:"+70000000003";
    public static String khabSmsHeater = "";

    public static String vladColdWaterCenter = "ВЦ по коммунальным платежам";
    public static String vladHotWaterCenter = "ВЦ по коммунальным платежам";
    public static  String vladElectroCenter = "«ДЭК» Дальневосточная энергетическая компания";
    public static  String vladGASCenter = "нет газа";
    public static  String vladHeaterCenter = "ВЦ по коммунальным платежам";

    public static  String khabColdWaterCenter = "Хабаровский ВЦ по коммунальным платежам";
    public static  String khabHotWaterCenter = "Хабаровский ВЦ по коммунальным платежам";
    public static String khabElectroCenter = "«ДЭК» Дальневосточная энергетическая компания";

    public static  String khabGASCenter ="Хабаровский ВЦ по коммунальным платежам";
    public static String khabHeaterCenter = "Хабаровский ВЦ по коммунальным платежам";

    public static  String artemColdWaterCenter = "Артемовский ВЦ по коммунальным платежам";
    public static  String artemHotWaterCenter = "Артемовский ВЦ по коммунальным платежам";
    public static  String artemElectroCenter = "«ДЭК» Артемовский энергетическая компания";
    public static  String artemGASCenter = "Артемовский ВЦ по коммунальным платежам";
    public static  String artemHeaterCenter = "Артемовский ВЦ по коммунальным платежам";

    /**
     * Row 0 is Vladivostok and row 1 is Khabarovsk. The columns are cold water, hot water,
     * electricity, gas and heater. For example, smsCenters[1][2] is khabSmsElectro. Each cell
     * holds the value its field had at class load.
     */
    public static String[][] smsCenters =
            {
                    {vladSmsColdWater,  vladSmsHotWater, vladSmsElectro, vladSmsGas, vladSmsHeater}
                    ,{khabSmsColdWater, khabSmsHotWater, khabSmsElectro, khabSmsGAZ, khabSmsHeater}
            };

    /**
     * Row and column order match smsCenters, with a third row for Artem.
     */
    public static String[][] smsCentersHints =
            {
                    {vladColdWaterCenter,  vladHotWaterCenter, vladElectroCenter, vladGASCenter, vladHeaterCenter}
                    ,{khabColdWaterCenter, khabHotWaterCenter, khabElectroCenter, khabGASCenter, khabHeaterCenter}
                    ,{artemColdWaterCenter, artemHotWaterCenter, artemElectroCenter, artemGASCenter, artemHeaterCenter}
            };

    /**
     * Minimum and maximum length bounds for each meter kind. Gas allows 4 to 8, electricity 5 to
     * 7, and water 5 to 8.
     */
    public static int lengthElectroValueMax = 7;
    public static int lengthElectroValueMin = 5;
    public static int lengthGasValueMin = 4;
    public static int lengthGasValueMax = 8;
    public static int lengthWaterValueMin = 5;
    public static int lengthWaterValueMax = 8;
    /**
     * Equals lengthWaterValueMax, but it is final while the min/max fields can be reassigned.
     */
    public static final int lengthWaterValue = 8;

    /**
     * Key strings for stored settings. Several entries are not final, so code elsewhere could
     * reassign them at run time.
     */
    public static class Settings {
        public static String SETTINGS_ACCOUNT_RESTORE_PRFROM_OR_IGNORED = "prefence_restore_perform";
        public static String SETTINGS_ACCOUNT_FOR_BACKUP = "prefence_account_for_backup";
        public static String SETTINGS_LAST_BACKUP_TIME = "prefence_backup_last_time";
        public static String SETTINGS_BACKUP_WAS_PERFORMED = "prefence_backup_was_performed";

        public static String SETTINGS_BACKUP_FAIL_FIRST_TIME = "prefence_backup_error_first_time";
        public static String SETTINGS_BACKUP_FAIL_EXISTS = "prefence_backup_error_exists";

        public static final String SETTINGS_SELECTED_ADDRESS = "prefence_selected_address";
        public static final String SETTINGS_PUSH_CALC_PERIOD = "prefence_push_notification";
        public static final String SETTINGS_NEWVER_PUSH = "prefence_newver_push_notification";
        public static final String PREF_SHOW_HINT_COLD = "pref_show_hint_cold";
        public static final String PREF_SHOW_HINT_HOT = "pref_show_hint_hot";
        public static final String PREF_SHOW_HINT_CHOT = "pref_show_hint_chot";
        public static final String PREF_SHOW_HINT_ELECTRO = "pref_show_hint_electro";
        public static final String PREF_SHOW_HINT_GAS = "pref_show_hint_gas";
        public static final String PREF_SHOW_HINT_HEATER = "pref_show_hint_heater";
        public static final String PREF_SHOW_HINT_SENT_SAY = "pref_show_hint_sent_ask";
        public static final String PREF_APP_VERSION = "app_version";
        public static final String PREF_FEEDBACK_SAVED = "feedback_saved";
        public static final String PREF_FEEDBACK_EMAIL = "feedback_saved_email";
        public static final String PREF_REGISTERED_SESSION_ID = "pref_registered_session_id";
        public static final String PREF_USER_ID_LOG = "pref_user_id_log_uid";
        public static final String PREF_IS_APP_UPDATE_CHANNEL_REGISTERED = "is_app_update_channel_registered";
        public static String PLANED_ALARM_TIMESTAMP = "planed_alarm_timestamp";
        public static String SHOWED_ALARM_TIMESTAMP = "show_alarm_timestamp";
        public static final String OFF_PREFERENCE_PUSH_NOTIFICATION = "off_preference_push_notification";
    }

    /**
     * Each job ID is distinct within the range 1000 to 1006. Any new job needs a value not already
     * in this set.
     */
    public static class JobsId {
        public static final int REGISTATION_JOB_ID = 1000;
        public static final int COMPLADDR_JOB_ID = 1001;
        public static final int ASKER_JOB_ID = 1002;
        public static final int SUBSCR_ONL_JOB_ID = 1003;
        public static final int SUBCRADDR_JOB_ID = 1004;
        public static final int VERCHECK_JOB_ID = 1006;
    }

    /**
     * Keys for the month-check and hourly-retry counters.
     */
    public static class  DIP {
        public static final String DIP_LAST_MOUNTH_CHECK = "dip_last_month_check";
        public static final String DIP_RETRY_HOUR_COUNT = "dip_retry_hour_count";
    }

    /**
     * Each path starts with a slash and shares the /off/o/coin/api prefix, differing only in the
     * final segment.
     */
    public static class DeepConstants{
        public static final String registerPart = "/off/o/coin/api/register-session";
        public static final String sendPart = "/off/o/coin/api/send";
        public static final String infoPart = "/off/o/coin/api/info";
    }

    //Максимальный лимит оповещений
    public static final int OFF_NOTIFICATION_LIMIT = 99;
    /**
     * Notification kind and ID codes. Each one is a fixed int and never changes at run time.
     */
    public static final int PERIODIC_NOTIFICATION = 2;
    public static final int OFF_NOTIFICATION = 4;
    public static final int TEST_NOTIFICATION_MAX = 1000;
    public static final int TEST_NOTIFICATION = 101;
    public static final int INPROGRESS_NOTIFICATION = 1;
    /**
     * The time-of-day slots are the consecutive values 0, 1 and 2.
     */
    public static final int NOTIFY_MORNING = 0;
    public static final int NOTIFY_DAY = 1;
    public static final int NOTIFY_EVENING = 2;

    /**
     * The send-progress and send-error notifications use adjacent IDs 101 and 102.
     */
    public static final int SENDPROGRESS_NOTIFICATION_ID = 101;
    public static final int SEND_ERROR_NOTIFICATION_ID = 102;

    /**
     * Russian display strings for each delivery or confirmation state of a reporting period.
     */
    public static class Confirmations {
        public static final String periodUndefine = "не определен";
        public static final String periodSended = "показания отправлены";
        public static final String periodNotSended = "показания не отправленны";
        public static final String periodConfirmed = "период подтверждён";
        public static final String periodNotConfirmed = "период не подтверждён";
        public static final String periodAnotherValues = "учтены другие показания";
    }

    //флаги для каждой пары типов показаний
    public static boolean[][] dramaticalChanges = {
            {false, false, true, true, true, false},
            {false, false, true, true, true, false},
            {true, true, false, false, true, true},
            {true, true, false, false, true, true},
            {true, true, true, true, false, true},
            {false, false, true, true, true, false},
    };

    /**
     * Onboarding page i takes its image from here, its body text from introTxts, its button text
     * from introButtonTxt and its header from introHeaderTxt. All four arrays have five entries,
     * matching intro_count.
     */
    public static int[] introImages = {
            R.drawable.onboard_01,
            R.drawable.onboard_02,
            R.drawable.onboard_03,
            R.drawable.onbrd_04,
            R.drawable.onbrd_05,};


    /**
     * Index n from 1 to 5 maps to ic_cal_big_n. Index 0 repeats the image of index 1, so six
     * entries cover indexes 0 to 5.
     */
    public static int[] notifyDaysImages = {
            R.drawable.ic_cal_big_1,
            R.drawable.ic_cal_big_1,
            R.drawable.ic_cal_big_2,
            R.drawable.ic_cal_big_3,
            R.drawable.ic_cal_big_4,
            R.drawable.ic_cal_big_5,};

    /**
     * A prompt in a set of three-entry arrays indexed together. Entry i here pairs with entry i of
     * askBtnLeft, askBtnRight, askPromtsRight, askPromtsLefts and feedbackImages.
     */
    public static int[] askPromts = {
            R.string.ask_prompt_1,
            R.string.ask_prompt_2,
            R.string.ask_prompt_3
    };

    /**
     * Left-button labels, one for each of the three prompts in askPromts.
     */
    public static int[] askBtnLeft = {
            R.string.ask_button_left_1,
            R.string.ask_button_left_2,
            R.string.ask_button_left_3
    };

    /**
     * Right-button labels, one for each of the three prompts in askPromts.
     */
    public static int[] askBtnRight = {
            R.string.ask_button_right_1,
            R.string.ask_button_right_2,
            R.string.ask_button_right_3
    };

    /**
     * Three images, indexed in step with the ask arrays.
     */
    public static int[] feedbackImages = {
            R.drawable.es_give_5_1,
            R.drawable.es_give_5_2,
            R.drawable.es_give_5_3
    };

    /**
     * The follow-up texts for each prompt sit in two arrays: one for the right choice here, and
     * one for the left choice in askPromtsLefts.
     */
    public static int[] askPromtsRight = {
            R.string.ask_prompt_1_right,
            R.string.ask_prompt_2_right,
            R.string.ask_prompt_3_right
    };

    public static int[] askPromtsLefts = {
            R.string.ask_prompt_1_left,
            R.string.ask_prompt_2_left,
            R.string.ask_prompt_3_left
    };

    /**
     * Onboarding body texts. This array has five entries, matching introImages.
     */
    public static int[] introTxts = {
            R.string.intro_one,
            R.string.intro_two,
            R.string.intro_three,
            R.string.intro_four,
            R.string.intro_five
    };

    /**
     * Onboarding button texts, five entries in step with introTxts.
     */
    public static int[] introButtonTxt = {
            R.string.intro_button_one,
            R.string.intro_button_two,
            R.string.intro_button_three,
            R.string.intro_button_four,
            R.string.intro_button_five
    };

    /**
     * Onboarding header texts, five entries in step with introTxts.
     */
    public static int[] introHeaderTxt = {
            R.string.intro_header_one,
            R.string.intro_header_two,
            R.string.intro_header_three,
            R.string.intro_header_four,
            R.string.intro_header_five
    };

    /**
     * This count is not final and is not derived from the onboarding arrays. Adding a page means
     * updating this value and all five onboarding arrays together.
     */
    public static int intro_count = 5;

    /**
     * The message quotes the reading windows 11–25 for water and 20–25 for electricity. These
     * mirror calculationDayOfMounthStartCold, calculationDayOfMounthStart and
     * calculationDayOfMounthEnd, and must be edited by hand if those constants change.
     */
    public static final String APP_NEWVERSION_STRING = "Основной способ передачи показаний - через интернет! В случае " +
            "возникновения ошибки приложение предложит отправку по СМС. Возможность отправки " +
            "по СМС можно отключить в настройках. Так же напоминаем, что " +
            "показания по воде передаются с 11 до 25 числа, а электричеству - с 20 по 25. " +
            "В другие даты показания не принимаются.";
}
