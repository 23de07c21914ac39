/*
 * Top-level registration payload that nests the address map, the counter map and the user
 * credentials. Gson writes them under address_info, counters_list and user_data. The constructor
 * stores the given maps by reference and always sets app_version to a fixed string.
 */
package offo.vl.ru.offo.dip.model.send.resiter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class RegisterData implements Serializable {

    @SerializedName("counters_list")
    public Map<String, Register_object_counter> counters_list;
    @SerializedName("user_data")
    UserDataRegister userDataRegister;
    @SerializedName("address_info")
    public Map<String, Register_object_address> address_info;

    @SerializedName("app_version")
    public String app_version;

    public RegisterData(Map<String, Register_object_address> address_info,
                        Map<String, Register_object_counter> counters_list,
                        UserDataRegister userDataRegister) {

        this.address_info = address_info;
        this.counters_list = counters_list;
        this.userDataRegister = userDataRegister;
        app_version = "2.12";


    }
}
