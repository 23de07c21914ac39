/*
 * Serializable room record whose Gson keys match the field names. It holds the room type and name,
 * its own id, the owning address id and the room's list of counters.
 */
package offo.vl.ru.offo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RoomItem implements Serializable {

    public RoomItem(int roomType, List<CounterItem> counters, String roomName, long id, long addressId) {
        this.roomType = roomType;
        this.counters = counters;
        this.roomName = roomName;
        this.id = id;
        this.addressId = addressId;
    }

    @SerializedName("roomType")
    public int roomType;

    @SerializedName("counters")
    public List<CounterItem> counters;

    @SerializedName("roomName")
    public String roomName;

    @SerializedName("id")
    public long id;

    @SerializedName("addressId")
    public long addressId;
}
