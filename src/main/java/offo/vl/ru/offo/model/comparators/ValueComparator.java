/*
 * Sorts value items newest first by timestamp.
 */
package offo.vl.ru.offo.model.comparators;

import java.util.Comparator;

import offo.vl.ru.offo.model.ValueItem;

public class ValueComparator implements Comparator<ValueItem>{

    public static final ValueComparator NEWEST_FIRST = new ValueComparator();

    @Override
    public int compare(ValueItem obj1, ValueItem obj2) {
        // obj2 is compared to obj1, so larger timestamps come first: 9 sorts before 5.
        return Long.valueOf(obj2.timestamp).compareTo(obj1.timestamp);
    }

}
