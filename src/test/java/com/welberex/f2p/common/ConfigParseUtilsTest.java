/*
 * Checks that ConfigParseUtils reads the app id and each service's URL from the test application's
 * config, and that asking for a service it doesn't know throws a RuntimeException.
 */
package com.welberex.f2p.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigParseUtilsTest {

    @Test
    public void readsAppIdAndServiceUrlsFromF2pConfig() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("goblindefenders2", ConfigParseUtils.getAppId(context));
        // The save and balance services share host and port and differ only in the path.
        assertEquals("http://127.0.0.1:47913/save", ConfigParseUtils.getServiceUrl(context, ConfigParseUtils.SERVICE_SAVE));
        assertEquals("http://127.0.0.1:47913/balance", ConfigParseUtils.getServiceUrl(context, ConfigParseUtils.SERVICE_BALANCE));
    }

    @Test(expected = RuntimeException.class)
    public void unknownServiceThrows() throws Exception {
        ConfigParseUtils.getServiceUrl(RuntimeEnvironment.getApplication(), "mail");
    }
}
