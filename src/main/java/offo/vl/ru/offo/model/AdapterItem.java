/*
 * Holds one list entry as an integer type code, a title and an untyped payload object that the
 * reader must cast according to the type.
 */
package offo.vl.ru.offo.model;

public class AdapterItem {
    public int type;
    public String title;
    public Object item;

    public AdapterItem(int type, String title, Object item) {
        this.type = type;
        this.title = title;
        this.item = item;
    }
}
