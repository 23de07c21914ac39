/*
 * Declares an empty public class with no fields or methods.
 */
package offo.vl.ru.offo.everJobs;

public class OFFOJobCreator {
}
