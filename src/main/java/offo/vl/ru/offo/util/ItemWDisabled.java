package offo.vl.ru.offo.util;

import offo.vl.ru.offo.bottomsheet.Item;

/**
 * Bottom sheet row that can be shown disabled: ItemAdapter draws it at half opacity without a click
 * handler.
 */
public class ItemWDisabled extends Item {

    public boolean disabled = false;

    public ItemWDisabled(int drawableRes, String title) {
        super(drawableRes, title);
    }
}
