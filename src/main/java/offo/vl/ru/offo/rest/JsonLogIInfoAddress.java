/*
 * Per-address section of the account info: the address line, its meters, subscription and room
 * strings, and received notifications. The constructor starts both lists empty, so they serialize
 * as [] instead of being omitted.
 */
package offo.vl.ru.offo.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonLogIInfoAddress implements Serializable
{

    @SerializedName("counters_list")
    public ArrayList<CountersListObj> counters_list;

    @SerializedName("subscribe_line")
    public String subscribe_line;

    @SerializedName("rooms_line")
    public String rooms_line;

    @SerializedName("address_line")
    public AddressLineObj address_line;

    @SerializedName("z_notification_list")
    public ArrayList<JsonNotifyLog> z_notification_list;



    public JsonLogIInfoAddress() {
        counters_list = new ArrayList<CountersListObj>();
        z_notification_list = new ArrayList<>();
    }

}
