/*
 * One sent-SMS record, gathered in the sms_list_all_addresses array of JsonLogList. Four fields
 * are private with no accessors, so only the seven-argument constructor sets them, though Gson
 * still reads and writes them.
 */
package offo.vl.ru.offo.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonLogItem implements Serializable
{
    @SerializedName("address")
    public String address;

    @SerializedName("sms_center")
    private String sms_center;

    @SerializedName("sms_data")
    public String sms_data;


    @SerializedName("timestamp")
    public Long timestamp;

    /**
     * result goes out under the key result_sms, and resultOnline under result_online.
     */
    @SerializedName("result_sms")
    private String result;

    @SerializedName("date_time")
    private String date_time;

    @SerializedName("result_online")
    private String resultOnline;

    public JsonLogItem() {
    }

    public JsonLogItem(String _address, String _sms_center, String _sms_data, Long _timestamp, String _result, String _date_time, String _resultOnline) {
        this.address = _address;
        this.sms_center = _sms_center;
        this.sms_data = _sms_data;
        this.timestamp = _timestamp;
        this.result = _result;
        this.date_time = _date_time;
        this.resultOnline = _resultOnline;
    }
}
