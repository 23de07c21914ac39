/*
 * Notification record with receive and send timestamps, a title, an id and a URL. A send time of
 * -1 means unknown and is replaced by the receive time.
 */
package offo.vl.ru.offo.model;

public class NotifyItem {

    public long timestampReceive;
    public long timestampSended;
    public  String title;
    public long id;
    public String url;

    public NotifyItem(long timestampReceive, String title, long id, String url,long timestampSended) {
        this.timestampReceive = timestampReceive;
        this.title = title;
        this.id = id;
        this.url = url;
        if(timestampSended != -1){
            this.timestampSended = timestampSended;
        }
        else{
            this.timestampSended = timestampReceive;
        }
    }
}
