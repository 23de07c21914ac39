/*
 * Status of a room's one or two counters, each as a value state plus display text. `singleIsCold`
 * marks which counter a single-counter status describes.
 */
package offo.vl.ru.offo.model;

public class RoomStatusObject {


    public boolean isTwoCounters;

    public ValueItem.ValueState statusOne;
    public ValueItem.ValueState statusTwo;
    public boolean singleIsCold = true;

    public String statusOneStr;
    public String statusTwoStr;


    public RoomStatusObject(boolean isTwoCounters, ValueItem.ValueState st1, ValueItem.ValueState st2, String st1str, String st2str) {
        this.isTwoCounters = isTwoCounters;
        this.statusOne = st1;
        this.statusTwo = st2;
        this.statusOneStr = st1str;
        this.statusTwoStr = st2str;
    }

    /**
     * Moves the second status into the first slot and marks the single counter as not cold.
     * `statusTwo` keeps its old value.
     */
    public void makeSingleFromTwo() {
        this.isTwoCounters = false;
        this.statusOne = statusTwo;
        this.statusOneStr = statusTwoStr;
        this.singleIsCold = false;
    }

    /**
     * Only clears the two-counter flag, keeping `statusOne` and `singleIsCold` unchanged, so the
     * first counter stays the one shown.
     */
    public void makeSingle() {
        this.isTwoCounters = false;
    }

}
