/*
 * Checked exception that carries only a message, handed to Exception's constructor.
 */
package offo.vl.ru.offo.dip;

public class RetryableException extends Exception {
    public RetryableException(String message) {
        super(message);
    }
}
