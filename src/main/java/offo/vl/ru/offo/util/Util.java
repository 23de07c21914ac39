/*
 * Static helpers for hiding and showing the soft keyboard, formatting and parsing dates, and
 * reading and writing SharedPreferences values with synchronous commits. Other helpers turn
 * numbers into zero-padded or separator-split strings (optionally coloured in a TextView), parse
 * "a.b" text into thousandths, and do small view and package queries. The only state is the set of
 * static SimpleDateFormat instances, shared by every date method.
 */
package offo.vl.ru.offo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Util {

    public static final String TIME_TEMPLATE = "dd MMMM yyyy";
    public static final String TIME_TEMPLATE_LOG = "dd MMMM yyyy HH:mm:ss";
    public static final String TIME_DATE_TEMPLATE = "dd.MM.yy HH:mm:ss";
    public static final String TIME_TEMPLATE_SHORT = "dd.MM.yy";
    public static final String DEEP_DATE_TEMPLATE = "yyyy-MM-dd HH:mm:ss";
    public static final String DEEP_DATE_TEMPLATE_SHORT = "yyyy-MM-dd";

    /**
     * Each formatter captures Locale.getDefault() when the class is initialised, so month names
     * follow the locale at that moment and not later changes.
     */
    private static final SimpleDateFormat dateFormatLog = new SimpleDateFormat(TIME_TEMPLATE_LOG, Locale.getDefault());
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_TEMPLATE, Locale.getDefault());
    private static final SimpleDateFormat dateTimeFormatShort = new SimpleDateFormat(TIME_DATE_TEMPLATE, Locale.getDefault());
    private static final SimpleDateFormat dateFormatShort = new SimpleDateFormat(TIME_TEMPLATE_SHORT, Locale.getDefault());
    private static final SimpleDateFormat deepDateFormat = new SimpleDateFormat(DEEP_DATE_TEMPLATE, Locale.getDefault());
    private static final SimpleDateFormat deepDateFormatShort = new SimpleDateFormat(DEEP_DATE_TEMPLATE_SHORT, Locale.getDefault());

    /**
     * Hides the keyboard for the window that holds view; view does not need to be focused.
     */
    public static void closeKeyboard(Context c, View view) {
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Does nothing when act is null or nothing in it has focus; the focused view's window token
     * selects which keyboard to hide.
     */
    public static void closeKeyboard(Activity act) {
        View view = act != null ? act.getCurrentFocus():null;
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * SHOW_IMPLICIT flags the request as not an explicit user action.
     */
    public static void showKeyboard(Context c, View view) {
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static String getDateForLog(long time) {
        return dateFormatLog.format(new Date(time));
    }

    public static String getDateForEmail(long time) {
        return dateFormat.format(new Date(time));
    }

    public static String getDateForDeep(long time) {
        return deepDateFormat.format(new Date(time));
    }

    public static String getDateForDeepShort(long time) {
        return deepDateFormatShort.format(new Date(time));
    }

    /**
     * Parses with the short yyyy-MM-dd pattern. DateFormat.parse(String) ignores trailing text, so
     * a full getDateForDeep string yields midnight of that day. Unparseable text prints a stack
     * trace and returns null.
     */
    public static Date parseDateForDeep(String date) {
        Date deepDate = null;
        try {
            deepDate = deepDateFormatShort.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deepDate;
    }

    public static String getDate(long time) {
        return dateFormat.format(new Date(time));
    }

    public static String getDateTime(long time) {
        return dateTimeFormatShort.format(new Date(time));
    }

    public static String getDateShort(long time) {
        return dateFormatShort.format(new Date(time));
    }

    /**
     * Checks only for telephony hardware features (GSM or CDMA), not for an SMS app or an inserted
     * SIM.
     */
    public static boolean canSendSMS(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA);
    }

    /**
     * The getters ignore context and return the given default when id is absent. SharedPreferences
     * throws ClassCastException when id holds a value of another type.
     */
    public static boolean getBooleanSetting(Context context, String id, boolean value, SharedPreferences pref) {
        return pref.getBoolean(id, value);
    }

    public static int getIntSetting(Context context, String id, int value, SharedPreferences pref) {
        return pref.getInt(id, value);
    }

    public static long getLongSetting(Context context, String id, long value, SharedPreferences pref) {
        return pref.getLong(id, value);
    }

    public static float getFloatSetting(Context context, String id, float value, SharedPreferences pref) {
        return pref.getFloat(id, value);
    }


    /**
     * The contains check means nothing is written when id is absent; otherwise the removal is
     * committed synchronously.
     */
    public static void clearSetting(Context context, SharedPreferences pref, String id) {
        if (pref.contains(id)) {
            pref.edit().remove(id).commit();
        }
    }

    public static String getStringSetting(Context context, String id, String value, SharedPreferences pref) {
        return pref.getString(id, value);
    }

    /**
     * Every save method uses commit(), which writes on the calling thread before returning, and
     * discards its success flag.
     */
    public static void saveBooleanSettingsApply(Context context, String id, boolean value, SharedPreferences pref) {
        pref.edit().putBoolean(id, value).commit();
    }

    public static void saveIntSettingsApply(Context context, String id, int value, SharedPreferences pref) {
        pref.edit().putInt(id, value).commit();
    }

    public static void saveLongSettingsApply(Context context, String id, long value, SharedPreferences pref) {
        pref.edit().putLong(id, value).commit();
    }

    public static void saveFloatSettingsApply(Context context, String id, float value, SharedPreferences pref) {
        pref.edit().putFloat(id, value).commit();
    }

    public static void saveStringSettingsApply(Context context, String id, String value, SharedPreferences pref) {
        pref.edit().putString(id, value).commit();
    }

    /**
     * Cuts the decimal string of value, then left-pads it with zeros to len. With toSpan the last
     * len characters are dropped (123456, len 3 gives "123"; 1234 gives "1", padded to "001").
     * Without toSpan the first len are dropped (123456 gives "456"). Strings of len characters or
     * fewer skip the cut, so 12 gives "012".
     */
    public static String getZeroLeadingValueDeprecate(long value, boolean toSpan, int len) {
        String valueStr = "";
        if (toSpan) {
            valueStr = String.valueOf(value);
            if (valueStr.length() > len) {
                valueStr = valueStr.substring(0, valueStr.length() - len);
            }
        } else {
            valueStr = String.valueOf(value);
            if (valueStr.length() > len) {
                valueStr = valueStr.substring(len);
            }
        }
        while (valueStr.length() < len) {
            valueStr = "0" + valueStr;
        }
        return valueStr;
    }

    /**
     * Either pads to len (7 with len 3 gives "007", and longer values are unchanged), or with
     * zeroCountOnly prepends exactly count zeros regardless of length (42 with count 2 gives
     * "0042").
     */
    public static String getZeroLeadingValue(long value, int len, boolean zeroCountOnly, int count) {
        String valueStr = String.valueOf(value);
        if (!zeroCountOnly) {
            while (valueStr.length() < len) {
                valueStr = "0" + valueStr;
            }
        } else {
            for (int i = 0; i < count; i++) {
                valueStr = "0" + valueStr;
            }
        }
        return valueStr;
    }

    /**
     * Treats the last three digits as a fraction. The cut matches getZeroLeadingValueDeprecate,
     * and the padding does too unless noTags is set, in which case count zeros are prepended
     * instead. The separator is a dot when setDot is set, otherwise a comma.
     */
    public static String getZeroLeadingValueWithDot(long value, boolean span, int len, int colorId, boolean noTags, int count, int changeWay, boolean setDot) {
        String dotValue = setDot ? "." : ",";
        String valueStr = "";
        if (span) {
            valueStr = String.valueOf(value);
            if (valueStr.length() > len) {
                valueStr = valueStr.substring(0, valueStr.length() - len);
            }
        } else {
            valueStr = String.valueOf(value);
            if (valueStr.length() > len) {
                valueStr = valueStr.substring(len);
            }
        }
        if (!noTags) {
            while (valueStr.length() < len) {
                valueStr = "0" + valueStr;
            }
        } else {
            // A lone "0" gets no zeros, so the step below renders it as "0.0".
            if (!valueStr.equals("0")) {
                for (int i = 0; i < count; i++) {
                    valueStr = "0" + valueStr;
                }
            }
        }
        if (changeWay == 0 || changeWay == 1 || changeWay == 4 || changeWay == 5) {
            // With noTags and count 0, value 12345 gives "12.345"; without noTags and with len 6,
            // padding first makes "012345", giving "012.345".
            if (valueStr.length() > 3) {
                valueStr = valueStr.substring(0, valueStr.length() - 3) + dotValue + valueStr.substring(valueStr.length() - 3);
            } else {
                // Three digits or fewer are padded to three before "0." is prepended, so value 5
                // becomes "0.005".
                if (!valueStr.equals("0")) {
                    while (valueStr.length() < 3) {
                        valueStr = "0" + valueStr;
                    }
                }
                valueStr = "0" + dotValue + valueStr;
            }
        } else if (changeWay == 2) {
            // The value is treated as a whole number, so 5 becomes "5.0" or "5,0".
            valueStr += dotValue + "0";
        }
        return valueStr;
    }

    /**
     * Cuts and pads like getZeroLeadingValueDeprecate while counting the zeros added, then colours
     * those zeros with colorId. For example, value 7 with len 3 shows "007" with the first two
     * characters coloured. With noTags, count zeros are prepended and nothing is coloured.
     */
    public static void setZeroLeadingValue(long value, boolean span, int len, int colorId, TextView text, boolean noTags, int count) {
        String valueStr = "";
        if (span) {
            valueStr = String.valueOf(value);
            if (valueStr.length() > len) {
                valueStr = valueStr.substring(0, valueStr.length() - len);
            }
        } else {
            valueStr = String.valueOf(value);
            if (valueStr.length() > len) {
                valueStr = valueStr.substring(len);
            }
        }
        int zeroCount = 0;
        if (!noTags) {
            while (valueStr.length() < len) {
                valueStr = "0" + valueStr;
                zeroCount++;
            }
        } else {
                for (int i = 0; i < count; i++) {
                    valueStr = "0" + valueStr;
                }
        }
        SpannableStringBuilder style = new SpannableStringBuilder(valueStr);
        ForegroundColorSpan fcs = new ForegroundColorSpan(text.getContext().getResources().getColor(colorId));
        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        // Colour only the padding zeros added above
        if (!noTags) {
            style.setSpan(fcs, 0, zeroCount, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        text.setText(style);
    }

    /**
     * Shows two values as "A / B". Each is shortened only when longer than len, by dropping its
     * first len characters, then gets count leading zeros unless it is "0". For example, values 5
     * and 0 with count 1 show "05 / 0".
     */
    public static void setZeroLeadingTwoValues(long value, long value1, boolean span, int len, int colorId, TextView text, boolean noTags, int count) {
        String valueStrA = String.valueOf(value);
        if (valueStrA.length() > len) {
            valueStrA = valueStrA.substring(len);
        }
        if (!valueStrA.equals("0")) {
            for (int i = 0; i < count; i++) {
                valueStrA = "0" + valueStrA;
            }
        }
        String valueStrB = String.valueOf(value1);
        if (valueStrB.length() > len) {
            valueStrB = valueStrB.substring(len);
        }
        if (!valueStrB.equals("0")) {
            for (int i = 0; i < count; i++) {
                valueStrB = "0" + valueStrB;
            }
        }
        valueStrA += " / " + valueStrB;
        int zeroCount = 0;
        SpannableStringBuilder style = new SpannableStringBuilder(valueStrA);
        ForegroundColorSpan fcs = new ForegroundColorSpan(text.getContext().getResources().getColor(colorId));
        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        if (!noTags) {
            style.setSpan(fcs, 0, zeroCount, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        text.setText(style);
    }

    /**
     * Uses the same cut as getZeroLeadingValueDeprecate without any padding: 1234 with len 3 gives
     * "1" with toSpan, otherwise "4"; 12 stays "12".
     */
    public static String getnonZeroValueDepre(long value, boolean toSpan, int len) {
        String valueStr = "";
        if (toSpan) {
            valueStr = String.valueOf(value);
            if (valueStr.length() > len) {
                valueStr = valueStr.substring(0, valueStr.length() - len);
            }
        } else {
            valueStr = String.valueOf(value);
            if (valueStr.length() > len) {
                valueStr = valueStr.substring(len);
            }
        }
        return valueStr;
    }

    /**
     * Zero elevation removes the app bar's drop shadow.
     */
    public static void setUpAppBarShadow(AppBarLayout appBar) {
        appBar.setElevation(0f);
    }

    /**
     * True when every '/'-separated part parses with Integer.decode, so "12/3" passes and "12a"
     * fails. A leading 0 is read as octal, so "08" fails, and hex such as "0x1F" passes. An empty
     * string splits into one empty part and fails.
     */
    public static boolean hasHouseNumber(String number) {
        String[] parts = number.split("/");
        boolean invalid = false;
        for (String part : parts) {
            int intValue = 0;
            try {
                intValue = Integer.decode(part);
            } catch (Exception e) {
                invalid = true;
                break;
            }
        }
        return !invalid;
    }

    /**
     * Each bringChildToFront moves the current first child to the end, so repeating it index times
     * rotates v to position 0, which is drawn first and so sits rearmost. For example, [A, B, v,
     * C] becomes [B, v, C, A] and then [v, C, A, B]. The parent must be a ViewGroup.
     */
    public static void  moveToBack(View v) {
        ViewGroup viewgroup = ((ViewGroup) v.getParent());
        int index = viewgroup.indexOfChild(v);
        for (int i = 0; i < index; i++) {
            viewgroup.bringChildToFront(viewgroup.getChildAt(0));
        }
    }

    /**
     * Counts leading '0' characters: "0070" gives 2, "000" gives 3 and "" gives 0.
     */
    public static int getLeadZerosNum(String number) {
        int cnt = 0;
        while ((number.length() > 0) && (number.charAt(0) == '0')) {
            number = number.substring(1);
            ++cnt;
        }
        return cnt;
    }

    // Takes the part before or after ',' and turns "a.b" into a number with b padded or cut to three digits
    public static long getValueFromString(String temp, boolean beforeComma) {
        if (temp.contains(",")) {
            // For "12.5,3.25", the before side is "12.5" and the after side is "3.25"; without a
            // comma the whole string is the before side and the after side is 0.
            temp = beforeComma ? temp.substring(0, temp.indexOf(',')) : temp.substring(temp.indexOf(',') + 1);
        } else {
            if (!beforeComma) {
                return 0;
            }
        }
        if (temp.contains(".")) {
            String wholePart = temp.substring(0, temp.indexOf('.'));
            temp = temp.substring(temp.indexOf('.') + 1);
            // Extra fraction digits are truncated rather than rounded, so "1.23456" gives 1234 and
            // "12.5" gives 12500.
            if (temp.length() > 3) {
                temp = temp.substring(0, 3);
            } else if (temp.length() < 3) {
                while (temp.length() < 3) {
                    temp += "0";
                }
            }
            temp = wholePart + temp;
        }
        // Strips leading zeros but keeps a final lone zero ("000" gives "0"). Without this,
        // Long.decode would read "0050" (from "0.05") as octal 40 instead of 50.
        temp = temp.replaceFirst("^0+(?!$)", "");
        try {
            return Long.decode(temp);
        } catch (Exception e) {
        }
        // Text that Long.decode rejects, such as "abc" or an empty string, yields 0.
        return 0;
    }


    /**
     * True when at least one activity resolves the intent, which lets callers avoid
     * ActivityNotFoundException.
     */
    public static boolean checkIntentCanbeHandled(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List activities = packageManager.queryIntentActivities(intent, 0);
        return activities.size() > 0;
    }

    /**
     * Units step at 1024: raw bytes below it, kilobytes below 1024*1024, megabytes above, each
     * with a Russian label and a trailing space. The two decimals follow the default locale, so
     * 1536 gives "1.50" or "1,50" kilobytes.
     */
    public static String getStrSize(long bytes) {
        String returnStr = "";
        if (bytes < 1024) {
            returnStr = bytes + " байт ";
        } else if (bytes < 1024 * 1024) {
            returnStr = String.format("%.2f", bytes / 1024f) + " кб ";
        } else {
            returnStr = String.format("%.2f", (bytes / 1024f) / 1024f) + " Мб ";
        }
        return returnStr;
    }


    /**
     * A null-safe variant that hides the keyboard through the focused view's window and then
     * through view's window. Each step runs only when that token exists, so null arguments or a
     * detached view do nothing.
     */
    public static void closeKeyboard(View view , Activity activity)
    {           if (view == null || activity == null) return;

            InputMethodManager imm = (InputMethodManager)activity.getSystemService (Activity.INPUT_METHOD_SERVICE) ;
            if (imm == null) return;
            if (activity.getCurrentFocus() != null)
            { if (activity.getCurrentFocus().getWindowToken() != null)
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken() , 0) ;
            }
            if (view.getWindowToken() != null)
                imm.hideSoftInputFromWindow(view.getWindowToken() , 0) ;
    }
}
