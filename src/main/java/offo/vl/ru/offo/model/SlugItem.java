/*
 * Holds a search string with its slug, full address and page URL, all set by the constructor.
 */
package offo.vl.ru.offo.model;

public class SlugItem {

    public SlugItem(String searchString, String slug, String completeAddress, String page_url) {
        this.searchString = searchString;
        this.slug = slug;
        this.completeAddress = completeAddress;
        this.page_url = page_url;
    }

    public String searchString;

    public String slug;
    public String completeAddress;
    public String page_url;

}
