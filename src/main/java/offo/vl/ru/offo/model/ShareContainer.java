/*
 * Bundles the text to share, whether all values are from the current month, and a list of long
 * ids.
 */
package offo.vl.ru.offo.model;

import java.util.List;

public class ShareContainer {

    public final String body;
    public final boolean allValuesFromCurrentMonth;//все значения из этого месяца
    /**
     * `final` fixes the reference only: the list is the one the caller passed and can still be
     * changed through it.
     */
    public final List<Long> listValues;

    public ShareContainer(String body, boolean allValuesFromCurrentMonth, List<Long> listValues) {
        this.body = body;
        this.allValuesFromCurrentMonth = allValuesFromCurrentMonth;
        this.listValues = listValues;
    }
}
