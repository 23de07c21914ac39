package offo.vl.ru.offo.bus.events;

/**
 * описание элемента, до которого нужно сделать скролл
 */
public class ExpanderScroll {
    /**
     * Flat position in the list that the scroll should reach.
     */
    public int flatposition;

    public ExpanderScroll(int flatposition)
    {
        this.flatposition = flatposition;
    }

}
