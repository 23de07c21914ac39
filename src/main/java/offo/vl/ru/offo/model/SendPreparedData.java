/*
 * Serializable bundle for sending one counter's reading. It holds the message, meter and account
 * numbers for both channels, the counter id, a send mode and a flag against sending twice.
 */
package offo.vl.ru.offo.model;

import java.io.Serializable;

public class SendPreparedData implements Serializable {

    public String message;
    public String counterNum;
    public String accountNum;
    public long counterId;

    public String accountNumVladVc;
    public String counterNumVladVc;
    /**
     * The false default only matters if the constructor is skipped, because the constructor always
     * overwrites it, even with null.
     */
    public Boolean preventSecondSending = false;

    public int sendMode;

    public SendPreparedData(String message, String counterNum, String accountNum, long counterId, String accountNumVladVc, String counterNumVladVc, Boolean preventSecondSending, int sendMode) {
        this.message = message;
        this.counterNum = counterNum;
        this.accountNum = accountNum;
        this.counterId = counterId;
        this.accountNumVladVc = accountNumVladVc;
        this.counterNumVladVc = counterNumVladVc;
        this.preventSecondSending = preventSecondSending;
        this.sendMode = sendMode;
    }
}
