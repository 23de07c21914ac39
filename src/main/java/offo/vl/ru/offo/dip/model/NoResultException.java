/*
 * Checked exception carrying only a message, with no cause or extra fields.
 */
package offo.vl.ru.offo.dip.model;

public class NoResultException  extends Exception {
    public NoResultException(String message) {
        super(message);
    }
}
