/*
 * Callbacks that a database manager implements to load and clear its data.
 */
package offo.vl.ru.offo.db.interfaces;

public interface DatabaseManagerInterface {

    public void onLoad();

    public void onClear();
}
