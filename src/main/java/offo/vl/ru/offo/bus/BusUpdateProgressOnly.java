/*
 * Event carrying a value item, an error message and the isThisSMSState flag, for progress-only
 * updates.
 */
package offo.vl.ru.offo.bus;

import offo.vl.ru.offo.model.ValueItem;

public class BusUpdateProgressOnly {

    public boolean isThisSMSState = false;
    public ValueItem valueItem;
    public String errorMsg;

    public BusUpdateProgressOnly(ValueItem valueItem, String errorMsg, boolean isThisSMSState) {
        this.isThisSMSState = isThisSMSState;
        this.valueItem = valueItem;
        this.errorMsg = errorMsg;
    }
}
