/*
 * Envelope that RestClient's sendPing and sendFeedback post as their JSON body; fields left null
 * are omitted under Gson's default settings.
 */
package offo.vl.ru.offo.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonCommon implements Serializable {
    @SerializedName("type")
    public String type;

    @SerializedName("payload")
    public JsonPayload payload;

    @SerializedName("body")
    public String body;

    @SerializedName("contact")
    public String contact;

    @SerializedName("obj_name")
    public String obj_name;
}
