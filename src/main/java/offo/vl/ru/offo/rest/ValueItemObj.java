/*
 * Holds one JSON item that Gson deserializes, mapping snake_case keys to string fields for a
 * status, day and night values, their diffs and a time.
 */
package offo.vl.ru.offo.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ValueItemObj implements Serializable {
    @SerializedName("status")
    public String status;
    @SerializedName("day_value")
    public String dayv;
    @SerializedName("night_value")
    public String nightv;
    @SerializedName("day_diff")
    public String daydiff;
    @SerializedName("night_diff")
    public String nightdiff;
    @SerializedName("value_time")
    public String time;
}
