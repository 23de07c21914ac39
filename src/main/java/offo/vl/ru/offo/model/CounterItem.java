/*
 * Serializable meter record for one room, with Gson keys mostly matching the field names. It holds
 * meter and account numbers for two sending channels, check status and messages, and previous and
 * confirmed readings. The static `getTitle` turns the type code into a Russian utility name, which
 * the instance method reuses.
 */
package offo.vl.ru.offo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import offo.vl.ru.offo.db.tables.CounterTable;

public class CounterItem implements Serializable {


    /**
     * The constructor sets thirteen fields. `stageError` starts at 0 and the remaining fields stay
     * null until assigned elsewhere or filled by Gson.
     */
    public CounterItem(long counterId, int counterType, List<ValueItem> counterValues, long roomId, String counternumber,
                       String counteraccount, String counterNumberVLDC, String counterAccountVLDC, boolean deepcomplete, int deepStatus, String deepMessage, int vldcMode, int errorCode) {
        this.counterId = counterId;
        this.counterType = counterType;
        this.counterValues = counterValues;
        this.roomId = roomId;
        this.counternumber = counternumber;
        this.counterNumberVLDC = counterNumberVLDC;
        this.counterAccountVLDC = counterAccountVLDC;
        this.counteraccount = counteraccount;
        this.deepcomplete = deepcomplete;
        this.deepStatus = deepStatus;
        this.deepMessage = deepMessage;
        // The `vldcMode` argument is stored under the name `vldcSendMode`.
        this.vldcSendMode = vldcMode;
        this.errorCode = errorCode;
    }

    @SerializedName("counterId")
    public long counterId;

    @SerializedName("counterType")
    public int counterType;

    @SerializedName("counterValues")
    public List<ValueItem> counterValues;

    @SerializedName("roomId")
    public long roomId;

    @SerializedName("counternumber")
    public String counternumber;

    @SerializedName("counterNumberVLDC")
    public String counterNumberVLDC;

    @SerializedName("counterAccountVLDC")
    public String counterAccountVLDC;

    @SerializedName("counteraccount")
    public String counteraccount;


    /**
     * These fields use boxed types and can be null when read from JSON without the key. Unboxing
     * them straight into `boolean` or `int` would then throw.
     */
    @SerializedName("deepcomplete")
    public Boolean deepcomplete;

    @SerializedName("deepStatus")
    public Integer deepStatus;

    @SerializedName("deepMessage")
    public String deepMessage;

    @SerializedName("vldcSendMode")
    public Integer vldcSendMode;

    @SerializedName("errorCode")
    public int errorCode;


    /**
     * The JSON key is "stage", not the field name, so renaming the field is harmless but changing
     * the annotation breaks stored data.
     */
    @SerializedName("stage")
    public Integer stageError = 0;

    @SerializedName("counter_status")
    public String counter_status;

    @SerializedName("rawMessage")
    public String rawMessage;

    /**
     * Here and in the next field the JSON keys differ from the Java names ("previous" and
     * "previousValueDate").
     */
    @SerializedName("previous")
    public String previousDec;

    @SerializedName("previousValueDate")
    public String previousValueDateDec;

    @SerializedName("when_confirmed_was")
    public Long when_confirmed_was;

    @SerializedName("confirmed_period")
    public String confirmed_period;

    @SerializedName("vladvcPreviousValue")
    public String vladvcPreviousValue;

    @SerializedName("vladvcPreviousValueDate")
    public String vladvcPreviousValueDate;

    @SerializedName("vladvcShippedValue")
    public String vladvcShippedValue;

    @SerializedName("vladvcWay")
    public String vladvcWay;



    public String getTitle(boolean upperCase) {
        return getTitle(counterType, upperCase,counternumber);
    }

    /**
     * Known type constants map to their labels, and any other code, including an unknown one,
     * falls to electricity. For example, `TYPE_GAS` with `upperCase` true gives "ГАЗ".
     */
    public static String getTitle(int counterType, boolean upperCase,String counternumber) {
        String title;

        switch (counterType) {
            case CounterTable.TYPE_HOT_WATER:
                title= "Горячая Вода";
                break;
            case CounterTable.TYPE_COLD_WATER:
                title= "Холодная Вода";
                break;
            case CounterTable.TYPE_HEATER:
                title= "Тепло";
                break;
            case CounterTable.TYPE_GAS:
                title= "Газ";
                break;
            default:
                title= "Электричество";
                break;

        }

        // `toUpperCase()` without a locale uses the device's default locale.
        if(upperCase) {
            title = title.toUpperCase();
        }

        return title;

    }

}
