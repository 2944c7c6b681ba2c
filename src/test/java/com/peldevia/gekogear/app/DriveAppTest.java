/*
 * Checks under Robolectric that application start-up leaves a DriveApp as the application and as
 * DriveApp.getContext, creates the SNetWorkProtocol request queue, and installs a CachException as
 * the default uncaught-exception handler.
 */
package com.peldevia.gekogear.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.peldevia.gekogear.protocol.NetWorkRequest.SNetWorkProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DriveAppTest {
    @Test
    public void appStartsWithContextNetworkQueueAndCrashHandler() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DriveApp);
        // Must be the very same instance, not an equal one.
        assertSame(RuntimeEnvironment.getApplication(), DriveApp.getContext());
        assertNotNull(SNetWorkProtocol.getRequestQueue());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CachException);
    }
}
