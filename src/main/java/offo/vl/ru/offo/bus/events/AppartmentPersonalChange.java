/*
 * Event carrying a single isPersonal flag.
 */
package offo.vl.ru.offo.bus.events;

public class AppartmentPersonalChange {
    public boolean isPersonal = false;
    public AppartmentPersonalChange(boolean isPersonal) {
        this.isPersonal = isPersonal;
    }
}
