package offo.vl.ru.offo.ui.behaviors;

/**
 * Holds no fields or methods, so nothing in this listing depends on it.
 */
public class ToolbarAddressBehavior {
}
