/*
 * Account-wide diagnostic block serialized as common_info of JsonPayload. It holds app, device and
 * notification-setting values, plus one JsonLogIInfoAddress per entry of accounts_list.
 */
package offo.vl.ru.offo.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

//то, что передаем как розширенные данные аккаунта
public class JsonLogAccountInfo implements Serializable {
    /**
     * Private with no setters, so name and feedback_version always carry the constructor's fixed
     * values; Gson still writes them, because it serializes private fields.
     */
    @SerializedName("name")
    private String name;
    @SerializedName("feedback_version")
    private String version;

    @SerializedName("app_version")
    public String app_version;

    @SerializedName("app_version_numeric")
    public Integer app_version_numeric;

    @SerializedName("device_model")
    public String device_model;

    @SerializedName("android_ver")
    public String android_ver;

    @SerializedName("google_service_exist")
    public String google_service_exist;

    /**
     * Held in Java as data_list but sent under the key accounts_list.
     */
    @SerializedName("accounts_list")
    public ArrayList<JsonLogIInfoAddress> data_list;

    @SerializedName("user_id")
    public String user_id;

    @SerializedName("token")
    public String token;

    @SerializedName("setting_notify_period_off")
    public boolean setting_notify_period_off;

    @SerializedName("setting_notify_off")
    public boolean setting_notify_off;

    @SerializedName("setting_notify_new_version")
    public boolean setting_notify_new_version;

    @SerializedName("setting_notify_hour")
    public Integer setting_notify_hour;

    @SerializedName("setting_notify_minutes")
    public Integer setting_notify_minutes;



    /**
     * The String fields start empty so they appear in the JSON even when unset. The boxed Integers
     * start null and are dropped, while the primitive booleans are always written, as false until
     * set.
     */
    public JsonLogAccountInfo() {
        this.name = "Данные аккаунта";
        this.version = "1.5";
        device_model = "";
        android_ver = "";
        google_service_exist = "";
        user_id = "";
        token = "";
        data_list = new ArrayList<>();
    }
}
