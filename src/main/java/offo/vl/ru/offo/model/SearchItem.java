/*
 * Address search result with street, house number, slug, full address and page URL. A flag marks
 * the placeholder entry shown when nothing matched.
 */
package offo.vl.ru.offo.model;

public class SearchItem {
    public long id;
    public String searchString;
    public String streetName;
    public String houseNumber;
    public String displayString;
    public String slug;
    public String completeAddress;
    public boolean isNoResultItem;
    public String page_url;


    public SearchItem(long id, String searchString, String streetName, String houseNumber, String slug,
                      String completeAddress, boolean isNoResultItem, String page_url) {
        this.id = id;
        this.searchString = searchString;
        this.streetName = streetName;
        this.houseNumber = houseNumber;
        // `displayString` starts as the same text as `searchString`, but it is a separate field
        // that can be changed without touching the search text.
        this.displayString = searchString;
        this.slug = slug;
        this.completeAddress = completeAddress;
        this.isNoResultItem = isNoResultItem;
        this.page_url = page_url;
    }
}
