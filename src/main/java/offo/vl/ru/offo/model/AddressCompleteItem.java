/*
 * Extends an address record with the full address text and subscription and checked flags. The
 * constructor passes most values to the parent, then sets `id` again and its own `slug`.
 */
package offo.vl.ru.offo.model;

import java.util.List;

public class AddressCompleteItem extends AddressItem {

    public String completeAddress;
    public boolean isSubscribed;
    /**
     * This field hides the parent's `slug`. The constructor sets both to the same value, but code
     * reading through an `AddressItem` reference sees only the parent's field.
     */
    public String slug;
    public boolean isChecked;


    public AddressCompleteItem(String address, long id, String slug, String completeAddress, boolean isSubscribed,
                               String appartment, boolean isPersonalApparment, List<RoomItem> rooms, boolean isChecked,
                               String city, String coldSms, String hotSms, String electroSms, String gasSms, String page_url, String heaterSms, boolean isPushEnabled){

        super(address, rooms, id, appartment, isPersonalApparment, slug, city, coldSms, hotSms, electroSms, gasSms, page_url, heaterSms, isPushEnabled);
        this.slug = slug;
        this.id = id;
        this.isSubscribed = isSubscribed;
        this.completeAddress = completeAddress;
        this.isChecked = isChecked;
    }
}
