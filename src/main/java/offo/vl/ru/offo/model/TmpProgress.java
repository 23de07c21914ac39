/*
 * Two flags marking the start and end of progress.
 */
package offo.vl.ru.offo.model;

public class TmpProgress {

    /**
     * The arguments come end first, then start, the reverse of the field order below.
     */
    public TmpProgress(boolean isEnd, boolean isStart){
        this.isStart = isStart;
        this.isEnd = isEnd;
    }
    public boolean isStart;
    public boolean isEnd;
}
