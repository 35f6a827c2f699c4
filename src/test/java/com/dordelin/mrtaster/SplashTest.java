package com.dordelin.mrtaster;

import static org.junit.Assert.assertEquals;

import com.dordelin.mrtaster.activity.MainActivity;
import com.dordelin.mrtaster.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppRunner {

    @Test
    public void sessionRegistersDeviceAndOpensMain() {
        openMain();
        assertEquals(1, backend.deviceCount("09121234567"));
    }
}
