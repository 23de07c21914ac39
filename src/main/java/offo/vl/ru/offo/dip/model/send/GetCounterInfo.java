/*
 * Gson request body that identifies one counter by personal account, counter number, city and a
 * numeric server resource type. setCounterInfo fills all four fields and translates the local
 * CounterTable type into the server code. getRType reads that code back.
 */
package offo.vl.ru.offo.dip.model.send;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import offo.vl.ru.offo.db.tables.CounterTable;

public class GetCounterInfo implements Serializable {

    @SerializedName("personal")
    private String personal;

    @SerializedName("counter")
    private String counter;

    @SerializedName("resourceType")
    private Integer resourceType;

    @SerializedName("city")
    private String city;

    public void setCounterInfo(String personal, String counter, Integer counterType, String city) {
        this.personal = personal;
        this.counter = counter;


        // map the local counter type to the server resource type
        resourceType = 0;

        // A type matching none of the CounterTable constants keeps the default 0. The checks are
        // separate ifs rather than an else-if chain. Day and night energy both map to 3, so the
        // server cannot tell the two tariffs apart by this code.
        if (counterType == CounterTable.TYPE_HOT_WATER) {
            resourceType = 1;
        }
        if (counterType == CounterTable.TYPE_COLD_WATER) {
            resourceType = 2;
        }
        if (counterType == CounterTable.TYPE_HEATER) {
            resourceType = 9;
        }
        if (counterType == CounterTable.TYPE_ENERGO_DAY || counterType == CounterTable.TYPE_ENERGO_NIGHT) {
            resourceType = 3;
        }


        this.city = city;
    }

    public Integer getRType() {
        return resourceType;
    }

}
