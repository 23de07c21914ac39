package offo.vl.ru.offo.dip.model.send.resiter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The personal field is serialized under the key counternum, not personal.
 */
public class Register_object_counter implements Serializable {
    @SerializedName("addressId")
    public Long addressId;
    @SerializedName("counternum")
    public String personal;
    @SerializedName("account")
    public String account;
    @SerializedName("placement")
    public String placement;
    @SerializedName("type")
    public Integer type;

    /**
     * Primitive type and addressId are boxed, so these fields are never null after construction.
     */
    public Register_object_counter(String personal, String account, int type, String placement, long addressId) {
        this.personal = personal;
        this.account = account;
        this.type = type;
        this.placement = placement;
        this.addressId = addressId;
    }
}
