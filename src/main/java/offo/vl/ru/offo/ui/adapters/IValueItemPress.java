/*
 * Callback for a press on a value item, receiving the context, the item and its list position.
 */
package offo.vl.ru.offo.ui.adapters;

import android.content.Context;

import offo.vl.ru.offo.model.ValueItem;

public interface IValueItemPress {
    void valueItemMenu(Context context, ValueItem selectedItem, int position);

}
