/*
 * Lazily created shared cache of addresses keyed by id. `getAddressItem` checks the map first,
 * then the addresses table, caching any row it finds. An id with no row returns null and is not
 * cached, so every later lookup queries the table again.
 */
package offo.vl.ru.offo.model;

import java.util.HashMap;

import offo.vl.ru.offo.db.tables.AddressesTable;

public class DataCollector {

    public static DataCollector instance;

    public static DataCollector getInstance() {
        if (instance != null) {
            return instance;
        }

        instance = new DataCollector();
        return instance;
    }

    HashMap<Long, AddressItem> addresses = new HashMap<>();

    public void addAddress(AddressItem item) {
        // An item whose id is already present replaces the earlier one.
        addresses.put(item.id, item);
    }


    public AddressItem getAddressItem(long addressId) {
        AddressItem value = addresses.get(addressId);
        if(value == null){
            value = AddressesTable.getInstance().getAddressItemById(addressId);
            if(value != null){
                addAddress(value);
            }
        }
        return value;
    }
}
