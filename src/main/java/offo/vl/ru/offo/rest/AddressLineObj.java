/*
 * Gson-mapped, Serializable record of one address's extra details, carried as address_line in
 * JsonLogIInfoAddress. It has only the five-argument constructor, and every value, including the
 * completion flags, is held as a String.
 */
package offo.vl.ru.offo.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//доп инфа по адрессу
public class AddressLineObj implements Serializable
{
    public AddressLineObj(String _address, String _deep_check_complete, String _subscribeComplete, String _slug, String _sms){
        address = _address;
        deep_check_complete = _deep_check_complete;
        subscribeComplete = _subscribeComplete;
        slug = _slug;
        sms = _sms;
    }

    @SerializedName("address")
    public String address;
    @SerializedName("deep_check_complete")
    public String deep_check_complete;
    @SerializedName("subscribeComplete")
    public String subscribeComplete;
    @SerializedName("slug")
    public String slug;
    @SerializedName("sms")
    public String sms;

}
