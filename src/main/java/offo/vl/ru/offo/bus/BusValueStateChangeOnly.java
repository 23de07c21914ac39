/*
 * Event carrying a value item, an error message, the isThisSMSState flag and a log row id, which
 * may be null because it is a boxed Long.
 */
package offo.vl.ru.offo.bus;

import offo.vl.ru.offo.model.ValueItem;

public class BusValueStateChangeOnly {

    public boolean isThisSMSState = false;
    public ValueItem valueItem;
    public String errorMsg;
    public Long logId;

    public BusValueStateChangeOnly(ValueItem valueItem, String errorMsg, boolean isThisSMSState, Long logId) {
        this.isThisSMSState = isThisSMSState;
        this.valueItem = valueItem;
        this.errorMsg = errorMsg;
        this.logId = logId;
    }
}
