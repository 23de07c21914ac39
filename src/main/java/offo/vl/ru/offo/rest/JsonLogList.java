package offo.vl.ru.offo.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Log of sent SMS messages across all addresses; state starts as "empty".
 */
public class JsonLogList implements Serializable {

    @SerializedName("name")
    private String name;
    @SerializedName("log_version")
    private String log_version;

    @SerializedName("state")
    public String state; //empty - без ошибок, errors - ошибки отсылаем сразу в учетку, retry - не удалось отослать, повторим позже, error - ошибка сервера, больше не спрашиваем

    /**
     * The JSON key is sms_list_all_addresses.
     */
    @SerializedName("sms_list_all_addresses")
    public ArrayList<JsonLogItem> sms_list;

    public JsonLogList() {
        this.name = "Лог отправленных смс";
        this.log_version = "1.0";
        this.state = "empty";
        sms_list = new ArrayList<>();
    }


    public ArrayList<JsonLogItem> getSmsList(){
        return sms_list;
    }

    public void setSmsList(ArrayList<JsonLogItem> sms_list){
        this.sms_list = sms_list;
    }
}
