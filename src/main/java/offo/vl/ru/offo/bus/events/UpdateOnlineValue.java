/*
 * Event pairing a value item with its CounterValueTable.OnlineState, so subscribers receive both
 * in one object.
 */
package offo.vl.ru.offo.bus.events;

import offo.vl.ru.offo.db.tables.CounterValueTable;
import offo.vl.ru.offo.model.ValueItem;

public class UpdateOnlineValue {

    public UpdateOnlineValue(CounterValueTable.OnlineState onlineState, ValueItem valueItem) {
        this.onlineState = onlineState;
        this.valueItem = valueItem;
    }

    public CounterValueTable.OnlineState onlineState;
    public ValueItem valueItem;
}
