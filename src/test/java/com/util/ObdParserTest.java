package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObdParserTest {
    // length 0x15 = 21 bytes after the length field: index, timestamp, three 5-byte items
    private static final String PACKET = "0015" + "0001" + "00000064"
            + "0C1AF80000"      // engine RPM (26 * 256 + 248) / 4
            + "0000000000"      // empty slot
            + "0550000000";     // coolant 0x50 - 40

    @Test
    public void parsesItemsOfAPacket() {
        ObdParser p = new ObdParser(PACKET);
        assertEquals(100000L, p.timeStamp());
        assertEquals(2, p.getItems().size());
        assertEquals("1726.00", p.getItem(ObdParser.PID_RPM).m_szVal);
        assertEquals("40", p.getItem(ObdParser.PID_TEMP).m_szVal);
        assertNull(p.getItem(ObdParser.PID_Vehicle_speed));
    }

    @Test
    public void dropsMalformedItemsAndWrongLengths() {
        assertTrue(new ObdParser(PACKET.substring(0, PACKET.length() - 2)).getItems().isEmpty());
        ObdParser p = new ObdParser(PACKET.substring(0, 16) + "0ZZZ000000" + PACKET.substring(26));
        assertEquals(1, p.getItems().size());
        assertEquals("40", p.getItems().get(0).m_szVal);
    }
}
