/*
 * An empty class with no fields or methods, so it adds no behavior.
 */
package offo.vl.ru.offo.ui.behaviors;

public class ToolbarAddressBehavior {
}
