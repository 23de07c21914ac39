/*
 * Event carrying a day value and a night value as longs.
 */
package offo.vl.ru.offo.bus.events;

public class ConfirmedValue {

    public long dayValue;
    public long nightValue;

    public ConfirmedValue(long dayValue, long nightValue) {
        this.dayValue = dayValue;
        this.nightValue = nightValue;
    }
}
