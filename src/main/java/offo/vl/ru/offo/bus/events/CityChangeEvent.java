/*
 * Event carrying a single city string to its subscribers.
 */
package offo.vl.ru.offo.bus.events;

public class CityChangeEvent {

    public String city;
    public CityChangeEvent(String city) {
        this.city = city;
    }
}
