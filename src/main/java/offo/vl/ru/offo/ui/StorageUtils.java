/*
 * Declares an empty final class with no fields or methods.
 */
package offo.vl.ru.offo.ui;

public final class StorageUtils {
}
