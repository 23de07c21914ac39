/*
 * One address suggestion as Gson reads it from the autocomplete replies. The fields are
 * package-private and have getters only, and id is a boxed Integer that stays null when the reply
 * omits it.
 */
package offo.vl.ru.offo.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AutoCompleteItem implements Serializable {
    @SerializedName("address")
    String address;

    @SerializedName("slug")
    String slug;

    public String getUrl() {
        return url;
    }

    @SerializedName("url")
    String url;

    public Integer getId() {
        return id;
    }

    @SerializedName("id")
    Integer id;
    public String getSlug() {
        return slug;
    }


    public String getAddress() {
        return address;
    }


}
