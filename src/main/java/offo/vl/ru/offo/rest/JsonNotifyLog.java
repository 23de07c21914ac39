/*
 * Record of one received notification, listed in z_notification_list of JsonLogIInfoAddress. All
 * four values, dates included, are Strings; the empty constructor leaves them null for Gson to
 * fill, and the other sets all four.
 */
package offo.vl.ru.offo.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonNotifyLog implements Serializable {

    @SerializedName("notify_title")
    public String notify_title;

    @SerializedName("notify_date_sended")
    public String notify_date_sended;

    @SerializedName("notify_date_received")
    public String notify_date_received;

    @SerializedName("notify_url")
    public String notify_url;

    public JsonNotifyLog() {

    }
    public JsonNotifyLog(String _notify_title, String _notify_date_sended, String _notify_date_received, String _notify_url) {
        notify_title = _notify_title;
        notify_date_sended = _notify_date_sended;
        notify_date_received = _notify_date_received;
        notify_url = _notify_url;
    }
}
