/*
 * Payload inside JsonCommon that pairs the SMS log (key log_list_lost) with the account info (key
 * common_info).
 */
package offo.vl.ru.offo.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonPayload implements Serializable {

    @SerializedName("log_list_lost")
    public JsonLogList log_list;

    @SerializedName("common_info")
    public JsonLogAccountInfo account_info;

}
