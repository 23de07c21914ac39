/*
 * Gson request body for submitting one meter reading: personal account, counter number, city, the
 * reading as text and a server resource type. The constructor maps the CounterTable type with the
 * same table as GetCounterInfo: hot water 1, cold water 2, either energy tariff 3, heater 9,
 * anything else 0.
 */
package offo.vl.ru.offo.dip.model.send;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import offo.vl.ru.offo.db.tables.CounterTable;

public class SendValue implements Serializable {

    @SerializedName("personal")
    public String personal;

    @SerializedName("counter")
    public String counter;

    @SerializedName("resourceType")
    public Integer resourceType;

    @SerializedName("city")
    public String city;

    @SerializedName("value")
    public String value;

    /**
     * The reading is passed and sent as a String, so the caller fixes its exact text form.
     */
    public SendValue(String personal, String counter, Integer counterType, String city, String value) {
        this.personal = personal;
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
