package offo.vl.ru.offo.dip.model.send;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Meter reading submission; resourceType follows the same local-to-server mapping as
 * GetCounterInfo, so change both together.
 */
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

    public SendValue(String personal, String counter, Integer counterType, String city, String value) {
        this.personal = personal;
        this.counter = counter;


        // map the local counter type to the server resource type
        resourceType = 0;

        // Example: counterType 0 sends resourceType 2, 5 sends 9, 4 falls through to 0; a null
        // counterType throws on unboxing.
        if (counterType == 1) {
            resourceType = 1;
        }
        if (counterType == 0) {
            resourceType = 2;
        }
        if (counterType == 2 || counterType == 3) {
            resourceType = 3;
        }
        if (counterType == 5) {
            resourceType = 9;
        }


        this.city = city;
        this.value = value;
    }
}
