/*
 * Gson-mapped record read from the JSON keys id, source, value, two date-time strings, personal,
 * placement and counter. Every field but id is a String; id is a primitive int, so a missing id
 * key leaves it at 0.
 */
package offo.vl.ru.offo.dip.model.receive;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Data implements Serializable {

    @SerializedName("id")
    public int id;

    @SerializedName("source")
    public String source;

    @SerializedName("value")
    public String value;

    @SerializedName("checkFinishDateTime")
    public String checkFinishDateTime;

    @SerializedName("lastActivityDateTime")
    public String lastActivityDateTime;

    @SerializedName("personal")
    public String personal;

    @SerializedName("placement")
    public String placement;

    @SerializedName("counter")
    public String counter;
}
