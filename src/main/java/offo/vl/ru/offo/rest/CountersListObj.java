/*
 * Gson-mapped record of one meter and its readings, listed in counters_list of
 * JsonLogIInfoAddress. Almost every value, including statuses and dates, is a String;
 * when_confirmed_was is the only numeric field.
 */
package offo.vl.ru.offo.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

//счетчики
public class CountersListObj implements Serializable
{

    @SerializedName("counter_account")
    public String counter_account;
    @SerializedName("counter_send_mode")
    public String counter_send_mode;

    @SerializedName("counter_room")
    public String counter_room;

    @SerializedName("counter_type")
    public String counter_type;

    @SerializedName("counter_status")
    public String counter_status;

    @SerializedName("counter_number")
    public String counter_number;

    /**
     * The constructor starts this list empty, and Gson uses that constructor, so a reply without
     * this key gives an empty list rather than null.
     */
    @SerializedName("values_list")
    public ArrayList<ValueItemObj> values_list;

    @SerializedName("confirmed_value_vldc")
    public String confirmed_value_vldc;

    @SerializedName("confirmed_value_vldc_way")
    public String confirmed_value_vldc_way;

    @SerializedName("counter_number_vldc")
    public String counter_number_vldc;

    @SerializedName("counter_account_vldc")
    public String counter_account_vldc;

    @SerializedName("vldc_shipped_value")
    public String vldc_shipped_value; // 0 - не отправлено, 1 - отправлено

    @SerializedName("confirmed_value_date_vldc")
    public String confirmed_value_date_vldc;

    /**
     * Boxed Long, so an unset value stays null and Gson leaves it out of the JSON under its
     * default settings.
     */
    @SerializedName("when_confirmed_was")
    public Long when_confirmed_was;

    /**
     * These Java names differ from their JSON keys: DIP_status, DIP_ended and DIP_message map to
     * dip_status, dip_ended and dip_message.
     */
    @SerializedName("dip_status")
    public String DIP_status;

    @SerializedName("dip_ended")
    public String DIP_ended;

    @SerializedName("confirmed_value_dec")
    public String confirmed_value_dec;

    @SerializedName("confirmed_value_date_dec")
    public String confirmed_value_date_dec;

    @SerializedName("confirmed_period")
    public String confirmed_period;

    @SerializedName("dip_message")
    public String DIP_message;

    public CountersListObj() {
        values_list = new ArrayList<ValueItemObj>();
    }
}
