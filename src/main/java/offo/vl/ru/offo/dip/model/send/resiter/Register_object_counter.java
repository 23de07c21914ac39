/*
 * One entry of the counters_list map in RegisterData, linking a counter number, account, placement
 * and type to an address through addressId. The constructor takes primitive int and long and boxes
 * them into the Integer and Long fields, so those two are never null after construction.
 */
package offo.vl.ru.offo.dip.model.send.resiter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The counterNumber field is serialized under the key counternum.
 */
public class Register_object_counter implements Serializable {
    @SerializedName("addressId")
    public Long addressId;
    @SerializedName("counternum")
    public String counterNumber;
    @SerializedName("account")
    public String account;
    @SerializedName("placement")
    public String placement;
    @SerializedName("type")
    public Integer type;

    public Register_object_counter(String counterNumber, String account, int type, String placement, long addressId) {
        this.counterNumber = counterNumber;
        this.account = account;
        this.type = type;
        this.placement = placement;
        this.addressId = addressId;
    }
}
