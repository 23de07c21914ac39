/*
 * Event carrying a single address id as a long.
 */
package offo.vl.ru.offo.bus.events;

public class UpdateFragmentEvent {

    public long addressId;

    public UpdateFragmentEvent(long addressId){
        this.addressId = addressId;
    }
}
