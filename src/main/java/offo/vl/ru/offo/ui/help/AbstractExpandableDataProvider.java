package offo.vl.ru.offo.ui.help;

/**
 * Help topics as groups (titles) with their texts as children.
 */
public abstract class AbstractExpandableDataProvider {

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract String getGroupText(int groupPosition);

    public abstract String getChildText(int groupPosition, int childPosition);
}
