/*
 * Checks that DataUtil.handleData changes a JSON string and that PU.decrypt, with
 * CommonData.AESKey and UTF-8, turns the result back into the exact input, non-ASCII name
 * included.
 */
package com.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.galtenor.kxqp.util.CommonData;
import com.melletro.muter.ppp.ali.PU;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataUtilTest {
    @Test
    public void handledDataTurnsBackThroughTheProtocolsOtherDirection() {
        String data = "{\"uid\":3,\"name\":\"分身\"}";
        String handled = DataUtil.handleData(data);
        assertNotEquals(data, handled);
        assertEquals(data, PU.decrypt(handled, CommonData.AESKey, "UTF-8"));
    }
}
