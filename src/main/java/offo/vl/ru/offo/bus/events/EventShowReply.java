/*
 * Marker event with no data; posting it is the whole message.
 */
package offo.vl.ru.offo.bus.events;

public class EventShowReply {

    public EventShowReply() {
    }
}
