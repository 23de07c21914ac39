package offo.vl.ru.offo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.CounterValueTable;
import offo.vl.ru.offo.db.tables.RoomTable;
import offo.vl.ru.offo.model.ValueItem;

import static offo.vl.ru.offo.db.tables.CounterTable.*;
import static org.junit.Assert.*;

/** SMS number and text of a reading, as App.fillValueItemForSend prepares them for sending. */
@RunWith(RobolectricTestRunner.class)
public class SmsTextTest {

    long addressId, counterId;

    void counter(String city, String electroSms, int type, String number) {
        addressId = AddressesTable.getInstance().add("Ленина 1", "5", false, "", "", city, "", "", electroSms, "", "", "");
        long roomId = RoomTable.getInstance().add(addressId, "Общий", RoomTable.TYPE_WATER, 0);
        counterId = CounterTable.getInstance().add("Общий", roomId, type, 0, addressId, false, false);
        CounterTable.getInstance().updateAccountInfo(number, "777", "V-9", "", counterId);
    }

    ValueItem send(int type, long day, long night) {
        long id = CounterValueTable.getInstance().addTwo(1, counterId, day, night, 0, 0);
        ValueItem item = new ValueItem(id, day, night, 1, type, 0, 0, addressId, counterId, null, null, "", false, "", 0, 0);
        App.getInstance().fillValueItemForSend(item, addressId);
        return item;
    }

    @Test
    public void numberAndTextPerCityAndType() {
        // Vladivostok water: the city's number when the address has none; address, counter, type, m³.
        counter("Владивосток", "", TYPE_COLD_WATER, "12345");
        ValueItem cold = send(TYPE_COLD_WATER, 12345, 0);
        assertEquals(Constants.smsCenters[0][0], cold.smsCenter);
        assertEquals("Ленина 1-5, #12345, хвс, 00012.345", cold.sendPreparedData.message);

        // Two tariffs with the address's own number: account, counter, day, night.
        counter("Владивосток", "+79001112233", TYPE_ENERGO_DAY, "12345");
        CounterTable.getInstance().updateCounterType(counterId, true);
        ValueItem electro = send(TYPE_ENERGO_NIGHT, 5000, 300);
        assertEquals("+79001112233", electro.smsCenter);
        assertEquals("777 12345 5000 300", electro.sendPreparedData.message);

        // Khabarovsk water: the short form with the counter's last four digits.
        counter("Хабаровск", "", TYPE_COLD_WATER, "9876543");
        ValueItem khab = send(TYPE_COLD_WATER, 7, 0);
        assertEquals(Constants.smsCenters[1][0], khab.smsCenter);
        assertEquals("1 777 6543 0.007", khab.sendPreparedData.message);

        // Hot water with a VLDC account (send mode 2) carries it for the second sending.
        counter("Владивосток", "", TYPE_HOT_WATER, "222");
        assertFalse(send(TYPE_HOT_WATER, 1000, 0).sendPreparedData.preventSecondSending);
        CounterTable.getInstance().updateVLDCsendMode(counterId, 2);
        ValueItem hot = send(TYPE_HOT_WATER, 1000, 0);
        assertTrue(hot.sendPreparedData.preventSecondSending);
        assertEquals("V-9", hot.sendPreparedData.accountNumVladVc);
        assertEquals("Ленина 1-5, #222, гвс, 00001.000", hot.sendPreparedData.message);
    }
}
