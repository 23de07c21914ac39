/*
 * Holds one counter reading (day value, plus a night value for two-tariff counters) together with
 * its SMS and online send states and any server error details. The static refreshDIfferences fills
 * each item's differences and percent changes from its neighbour in a list. getValueSendStatus
 * folds the two channel states into a single ValueState, which getErrorForState turns into
 * user-facing Russian text. getSendOnlineValue formats the value for online submission according
 * to counterType.
 */
package offo.vl.ru.offo.model;

import java.io.Serializable;
import java.util.List;

import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.CounterValueTable;

public class ValueItem implements Serializable, Comparable<ValueItem> {
    /**
     * Returns 0 when prevDiff is 0 or -1, so a missing earlier difference never causes a division
     * by zero or a bogus percentage. Example: prevDiff 200, currDiff 250 gives 25; currDiff 150
     * gives -25.
     */
    public static long calcPercentChange(long prevDiff, long currDiff) {
        if(prevDiff==0 || prevDiff==-1)
            return 0;

        // Multiplying by 1f forces float division; with plain long division, 50/200 would be 0
        // before the *100. The cast truncates toward zero.
        return (long)(1f*(currDiff-prevDiff)/prevDiff*100);
    }

    public long timestamp = 0;
    public long progressTimestamp = 0;
    public long valueDay;
    public long valueNight;
    /**
     * -1 marks a difference that has not been computed; refreshDIfferences overwrites it for every
     * element except the last in the list.
     */
    public long diffDay = -1;
    public long diffNight = -1;
    public long diffDayPercent = -1;
    public long diffNightPercent = -1;
    /**
     * Count of zeros that getZeroLeadingValue puts in front of the day value; zerosNight does the
     * same for the night value.
     */
    public int zeros;
    public int zerosNight;

    public long counterId;
    public int counterType;
    public long id;

    public String smsCenter = "";
    private CounterValueTable.SmsState smsStatus;
    private CounterValueTable.OnlineState onlineStatus;

    public SendPreparedData sendPreparedData;

    public long addressId;
    public String address = "";
    public String onlineError;
    public boolean isValueConfirmed;
    public String rawMessage;
    public int rawMessageResource;
    public int errorCode;
    public boolean isPersonalApp = false;
    public String city="";

    public ValueItem(long id, long valueDay, long valueNight, long timestamp, int counterType, int zeros, int zerosNight, long addressId, long counterId, CounterValueTable.SmsState smsState, CounterValueTable.OnlineState onlineState, String onlineError, boolean valueConfirmed, String rawMessage, int rawMessageResource, int errorCode) {
        this.counterId = counterId;
        this.id = id;
        this.valueDay = valueDay;
        this.valueNight = valueNight;
        this.timestamp = timestamp;
        smsStatus = smsState;
        this.counterType = counterType;
        this.zeros = zeros;
        this.zerosNight = zerosNight;
        this.addressId = addressId;
        this.onlineStatus = onlineState;
        this.onlineError = onlineError;
        this.isValueConfirmed = valueConfirmed;
        this.rawMessage = rawMessage;
        this.rawMessageResource = rawMessageResource;
        this.errorCode = errorCode;
    }

    public void setCity(String city){
        this.city = city;
    }

    public CounterValueTable.SmsState getSmsStatus() {
        return smsStatus;
    }

    public String getValueTextWithLeadingZeros(boolean isDay) {
        String value = String.valueOf(isDay ? valueDay : valueNight);
        // Pads to at least 8 characters and leaves longer values unchanged, e.g. 1234 becomes
        // "00001234".
        while (value.length() < 8) {
            value = "0" + value;
        }

        return value;
    }

    public String getZeroLeadingValue(boolean isDay) {
        return getZeroLeadingValue(isDay ? valueDay : valueNight, isDay ? zeros : zerosNight);
    }

    /**
     * Prepends exactly valueZero zeros whatever the value's length; a count of 0 or less adds
     * none. Example: value 123 with 2 zeros gives "00123".
     */
    public String getZeroLeadingValue(long value, int valueZero) {
        String prefix = "";
        for (int i = 0; i < valueZero; i++) {
            prefix += "0";
        }

        return prefix + value;
    }

    @Override
    public int compareTo(ValueItem another) {
        // Ascending by timestamp, so sorting a list puts the oldest reading first.
        return Long.valueOf(timestamp).compareTo(another.timestamp);
    }


    public void setCounterId(long id) {
        this.counterId = id;
    }

    public long getCounterId() {
        return counterId;
    }

    /**
     * Treats element i+1 as the previous reading of element i. The loop runs from the
     * second-to-last element toward index 0, so prev.diffDay is already set when curr's percent is
     * computed. Example: day values [330, 250, 200]. At i=1, diff 50 and prev.diffDay is -1, so
     * percent 0. At i=0, diff 80 against 50 gives 60. Lists with fewer than two items, or null,
     * are left untouched.
     */
    public static void refreshDIfferences(List<ValueItem> list) {
        if (list==null || list.size() < 2)
            return;

        for (int i = list.size()-2; i>=0; i--) {
            ValueItem curr = list.get(i);
            ValueItem prev = list.get(i+1);

            curr.diffDay = curr.valueDay - prev.valueDay;
            // When the previous difference is 0, the percent keeps its earlier value (initially
            // -1) instead of being set.
            if(prev.diffDay != 0)
                curr.diffDayPercent = calcPercentChange(prev.diffDay, curr.diffDay);

            // Only two-tariff counters get night differences; other types keep diffNight and
            // diffNightPercent at -1.
            if (curr.counterType==CounterTable.TYPE_ENERGO_NIGHT) {
                curr.diffNight = curr.valueNight - prev.valueNight;

                if(prev.diffNight != 0)
                    curr.diffNightPercent = calcPercentChange(prev.diffNight, curr.diffNight);
            }
        }
    }

    /**
     * Two-tariff counters send "day,night", each with its configured zeros. Water counters send
     * the day value padded to 8 digits. Any other type sends the day value with its configured
     * zeros.
     */
    public String getSendOnlineValue() {
        String value = "";
        switch (counterType) {
            case CounterTable.TYPE_ENERGO_NIGHT:
                value = getZeroLeadingValue(true) + "," + getZeroLeadingValue(false);
                break;
            case CounterTable.TYPE_HOT_WATER:
            case CounterTable.TYPE_COLD_WATER:
                value = getValueTextWithLeadingZeros(true);
                break;
            default:
                value = getZeroLeadingValue(true);
                break;
        }


        return value;
    }

    /**
     * Checks run in a fixed priority: success on either channel wins first, then online
     * in-progress or ready-to-send, then missing SMS settings, then the remaining online outcomes,
     * then timeout/undefined online states combined with the SMS state. Reordering the checks
     * changes which state is shown. If both states are null and nothing matches, the result is
     * STATUS_UNFILLED.
     */
    public ValueState getValueSendStatus() {
        if (onlineStatus == CounterValueTable.OnlineState.ONLINE_STATUS_OK_SENDED || smsStatus == CounterValueTable.SmsState.SMS_VALUE_SENDED)
            return ValueState.STATUS_OK_SENDED;

        if (onlineStatus == CounterValueTable.OnlineState.ONLINE_STATUS_INPROGRESS)
            return ValueState.STATUS_INPROGRESS;

        if (onlineStatus == CounterValueTable.OnlineState.ONLINE_STATUS_READY_TO_SEND)
            return ValueState.STATUS_READY_TOSEND;

        if (smsStatus == CounterValueTable.SmsState.SMS_VALUE_NOSETTINGS)
            return ValueState.STATUS_NOSETTINGS;

        // For any online state other than timeout or undefined (including null), online error
        // results map directly to error states regardless of the SMS state.
        if (onlineStatus != CounterValueTable.OnlineState.ONLINE_STATUS_TIMEOUT_UNSENDED && onlineStatus != CounterValueTable.OnlineState.ONLINE_STATUS_UNDEFINED) {
            if (onlineStatus == CounterValueTable.OnlineState.ONLINE_STATUS_OK_SENDED)
                return ValueState.STATUS_OK_SENDED;

            if (onlineStatus == CounterValueTable.OnlineState.ONLINE_STATUS_ERROR_COUNTERS)
                return ValueState.STATUS_ERROR_COUNTER;

            if (onlineStatus == CounterValueTable.OnlineState.ONLINE_STATUS_ERROR_VALUE)
                return ValueState.STATUS_ERROR_VALUE;

            if (onlineStatus == CounterValueTable.OnlineState.ONLINE_STATUS_ERROR_VALUE_OTHER || onlineStatus == CounterValueTable.OnlineState.ONLINE_STATUS_UNDEFINED)
                return ValueState.STATUS_ERROR_OTHER;

            if (onlineStatus == CounterValueTable.OnlineState.ONLINE_STATUS_INPROGRESS)
                return ValueState.STATUS_INPROGRESS;
        }

        if (onlineStatus == CounterValueTable.OnlineState.ONLINE_STATUS_TIMEOUT_UNSENDED || onlineStatus == CounterValueTable.OnlineState.ONLINE_STATUS_UNDEFINED) {
            //Если онлайн все еще не отправлялось, а смс тоже не отправлено, то считаем это ошибкой
            if(smsStatus == CounterValueTable.SmsState.SMS_VALUE_POSPONED)
                return ValueState.STATUS_ERROR_OTHER;
            if(smsStatus == CounterValueTable.SmsState.SMS_VALUE_READY_TOSEND)
                return ValueState.STATUS_ERROR_OTHER;
            if(smsStatus == CounterValueTable.SmsState.SMS_VALUE_SENDED)
                return ValueState.STATUS_OK_SENDED;
        }

        // Online results are reported when sending by SMS was postponed.
        if (smsStatus == CounterValueTable.SmsState.SMS_VALUE_POSPONED) {
            if (onlineStatus == CounterValueTable.OnlineState.ONLINE_STATUS_OK_SENDED)
                return ValueState.STATUS_OK_SENDED;

            if (onlineStatus == CounterValueTable.OnlineState.ONLINE_STATUS_ERROR_COUNTERS)
                return ValueState.STATUS_ERROR_COUNTER;


            if (onlineStatus == CounterValueTable.OnlineState.ONLINE_STATUS_ERROR_VALUE)
                return ValueState.STATUS_ERROR_VALUE;

            if (onlineStatus == CounterValueTable.OnlineState.ONLINE_STATUS_ERROR_VALUE_OTHER)
                return ValueState.STATUS_ERROR_OTHER;

            if (onlineStatus == CounterValueTable.OnlineState.ONLINE_STATUS_INPROGRESS)
                return ValueState.STATUS_INPROGRESS;
        }

        if (smsStatus == CounterValueTable.SmsState.SMS_VALUE_UNFILLED)
            return ValueState.STATUS_UNFILLED;

        // Any combination not matched above, including null states, falls back to unfilled.
        return ValueState.STATUS_UNFILLED;
    }

    public void setOnlineStatus(CounterValueTable.OnlineState status) {
        this.onlineStatus = status;
    }

    public void setSMSStatus(CounterValueTable.SmsState status) {
        this.smsStatus = status;
    }

    public void copySMSState(ValueItem source) {
        this.smsStatus = source.smsStatus;
    }

    /**
     * Copies the online state together with its error text, message and code, so the displayed
     * message stays consistent with the state.
     */
    public void copyOnlineStateAndMessages(ValueItem source) {
        this.onlineStatus = source.onlineStatus;
        this.onlineError = source.onlineError;
        this.rawMessage = source.rawMessage;
        this.rawMessageResource = source.rawMessageResource;
        this.errorCode = source.errorCode;
    }

    public CounterValueTable.OnlineState getOnlineStatus() {
        return onlineStatus;
    }

    /**
     * Ordinals double as ids via fromId, so reordering or inserting constants changes how stored
     * ids are read back.
     */
    public enum ValueState {
        STATUS_READY_TOSEND,
        STATUS_UNFILLED,
        STATUS_NOSETTINGS,
        STATUS_INPROGRESS,
        STATUS_OK_SENDED,
        STATUS_ERROR_COUNTER,
        STATUS_ERROR_VALUE,
        STATUS_ERROR_OTHER;

        /**
         * Unknown ids, including negative ones, give STATUS_UNFILLED; e.g. fromId(4) is
         * STATUS_OK_SENDED.
         */
        public static ValueState fromId(int id) {
            for (ValueState f : values()) {
                if (f.ordinal() == id) return f;
            }
            return STATUS_UNFILLED;
        }
    }

    /**
     * STATUS_UNFILLED and STATUS_NOSETTINGS have no case and yield an empty string. For a
     * successful state, the text distinguishes a hand-off to the SMS app from an online send.
     */
    public static final String getErrorForState(ValueItem valueItem) {
        ValueItem.ValueState valueItemState = valueItem.getValueSendStatus();

        String infoText = "";
        switch (valueItemState) {
            case STATUS_OK_SENDED:
                return valueItem.getSmsStatus()== CounterValueTable.SmsState.SMS_VALUE_SENDED?"Передано в смс-приложение":"Отправлено";
            case STATUS_ERROR_VALUE:
                return "Ошибка в показаниях";
            case STATUS_ERROR_COUNTER:
                return "Ошибка в настройке счетчика";
            case STATUS_ERROR_OTHER:
                return "Ошибка при отправлении";
            case STATUS_INPROGRESS:
                return "Отправляется";
            case STATUS_READY_TOSEND:
                return "Готово к отправке";
        }

        return infoText;
    }

}
