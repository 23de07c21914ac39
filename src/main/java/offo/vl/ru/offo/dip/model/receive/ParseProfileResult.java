/*
 * Gson-mapped response carrying status and message, an error type, a stage, a raw message, a
 * verified counter and several previous-value and shipped-value strings, each filled from the JSON
 * key in its SerializedName.
 */
package offo.vl.ru.offo.dip.model.receive;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ParseProfileResult implements Serializable {

    @SerializedName("status")
    public String status;

    @SerializedName("message")
    public String message;

    /**
     * Boxed Integer, so an absent errorType or stage key leaves null rather than 0.
     */
    @SerializedName("errorType")
    public Integer errorType;

    @SerializedName("stage")
    public Integer stage;

    @SerializedName("rawMessage")
    public String rawMessage;

    @SerializedName("verifiedCounter")
    public String verifiedCounter;

    /**
     * The Java names differ from the JSON keys here: previousDec reads previous, and
     * previousValueDateDec reads previousValueDate.
     */
    @SerializedName("previous")
    public String previousDec;

    @SerializedName("previousValueDate")
    public String previousValueDateDec;

    @SerializedName("vladvcWay")
    public String vladvcWay;

    @SerializedName("vladvcPreviousValue")
    public String vladvcPreviousValue;

    @SerializedName("vladvcPreviousValueDate")
    public String vladvcPreviousValueDate;

    @SerializedName("vladvcShippedValue")
    public String vladvcShippedValue;
}
