/*
 * Gson request body for a reading that can also carry a second account and counter, plus a
 * preventSecondSending flag. Each public field is serialized under its own name. The constructor
 * copies the arguments and maps the CounterTable type to a resource code as SendValue does: hot
 * water 1, cold water 2, day or night energy 3, heater 9, otherwise 0.
 */
package offo.vl.ru.offo.dip.model.send;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import offo.vl.ru.offo.db.tables.CounterTable;

public class SendValueVLDC implements Serializable {

    @SerializedName("personal")
    public String personal;

    @SerializedName("secondPersonal")
    public String secondPersonal;

    @SerializedName("secondCounter")
    public String secondCounter;

    /**
     * The flag is a boxed Boolean, so it can be null. Gson leaves null fields out of the JSON by
     * default.
     */
    @SerializedName("preventSecondSending")
    public Boolean preventSecondSending;


    @SerializedName("counter")
    public String counter;

    @SerializedName("resourceType")
    public Integer resourceType;

    @SerializedName("city")
    public String city;

    @SerializedName("value")
    public String value;


    /**
     * The three second* arguments come after value and are stored as given, null included. Callers
     * must keep this argument order.
     */
    public SendValueVLDC(String personal, String counter, Integer counterType, String city, String value,
                         String secondPersonal,
                         String secondCounter,
                         Boolean preventSecondSending) {
        this.personal = personal;
        this.secondPersonal = secondPersonal;
        this.secondCounter = secondCounter;
        this.preventSecondSending = preventSecondSending;


        this.counter = counter;


        // map the local counter type to the server resource type
        resourceType = 0;

        if (counterType == CounterTable.TYPE_HOT_WATER) {
            resourceType = 1;
        }
        if (counterType == CounterTable.TYPE_COLD_WATER) {
            resourceType = 2;
        }
        if (counterType == CounterTable.TYPE_ENERGO_DAY || counterType == CounterTable.TYPE_ENERGO_NIGHT) {
            resourceType = 3;
        }
        if (counterType == CounterTable.TYPE_HEATER) {
            resourceType = 9;
        }


        this.city = city;
        this.value = value;
    }
}
