/*
 * Holds a drawable resource id and a title for one bottom-sheet row, set once in the constructor.
 */
package offo.vl.ru.offo.bottomsheet;

public class Item {

    private int mDrawableRes;
    private String mTitle;

    public Item(int drawableRes, String title) {
        this.mDrawableRes = drawableRes;
        this.mTitle = title;
    }

    public int getDrawableResource() {
        return mDrawableRes;
    }

    public String getTitle() {
        return mTitle;
    }
}
