/*
 * Serializable address record whose Gson keys match the field names. It holds the rooms list,
 * per-utility SMS strings, a page URL, a push flag and whether the apartment is the user's own.
 * The constructor copies every argument into its field.
 */
package offo.vl.ru.offo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AddressItem implements Serializable {

    public AddressItem(String address, List<RoomItem> rooms, long id, String appartment, boolean isPersonalApparment,
                       String slug, String city, String coldSms, String hotSms, String electroSms, String gasSms, String page_url,
                       String heaterSms, boolean isPushEnabled) {
        this.address = address;
        this.rooms = rooms;
        this.id = id;
        this.appartment = appartment;
        this.isPersonalApparment = isPersonalApparment;
        this.slug = slug;
        this.city = city;
        this.coldSms = coldSms;
        this.hotSms = hotSms;
        this.electroSms = electroSms;
        this.gasSms = gasSms;
        this.page_url = page_url;
        this.heaterSms = heaterSms;
        this.isPushEnabled = isPushEnabled;
    }

    @SerializedName("address")
    public String address;

    @SerializedName("rooms")
    public List<RoomItem> rooms;

    @SerializedName("id")
    public long id;

    @SerializedName("appartment")
    public String appartment;

    @SerializedName("isPersonalApparment")
    public boolean isPersonalApparment;//если собственная квартира

    @SerializedName("slug")
    public String slug;

    @SerializedName("city")
    public String city;


    @SerializedName("coldSms")
    public String coldSms;

    @SerializedName("hotSms")
    public String hotSms;

    @SerializedName("electroSms")
    public String electroSms;

    @SerializedName("gasSms")
    public String gasSms;


    @SerializedName("page_url")
    public String page_url;

    @SerializedName("heaterSms")
    public String heaterSms;

    @SerializedName("isPushEnabled")
    public boolean isPushEnabled;


    /**
     * For the user's own apartment this returns the address alone. Otherwise it appends a dash and
     * the apartment, so "Lenina 5" with "12" gives "Lenina 5 — 12". A null apartment appears as
     * the text "null".
     */
    public String getAddress() {
        return address + (isPersonalApparment ? "" : " — " + appartment);
    }
}
