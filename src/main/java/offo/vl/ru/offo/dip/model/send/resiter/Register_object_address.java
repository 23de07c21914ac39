/*
 * One entry of the address_info map in RegisterData, holding city, slug, street address and
 * apartment as strings. The constructor takes them in the order address, city, apartment, slug,
 * which differs from the field order.
 */
package offo.vl.ru.offo.dip.model.send.resiter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Register_object_address implements Serializable {
    @SerializedName("city")
    public String city;
    @SerializedName("slug")
    public String slug;
    @SerializedName("address")
    public String address;
    @SerializedName("apartment")
    public String apartment;

    public Register_object_address(String address,
                                   String city,
                                   String apartment,
                                   String slug) {
        this.address = address;
        this.city = city;
        this.apartment = apartment;
        this.slug = slug;
    }
}
