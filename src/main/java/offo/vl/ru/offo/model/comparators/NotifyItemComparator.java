/*
 * Sorts notification items newest first by timestampSended.
 */
package offo.vl.ru.offo.model.comparators;

import java.util.Comparator;

import offo.vl.ru.offo.model.NotifyItem;

public class NotifyItemComparator  implements Comparator<NotifyItem> {

    public static final NotifyItemComparator NOTIFY_ITEM_COMPARATOR = new NotifyItemComparator();

    @Override
    public int compare(NotifyItem obj1, NotifyItem obj2) {
        // The arguments are swapped to give descending order: timestamps 9 and 5 sort as 9, then
        // 5.
        return Long.valueOf(obj2.timestampSended).compareTo(obj1.timestampSended);
    }

}
