package com.ralnevan.android;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.launcher.HostRunner;

@RunWith(HostRunner.class)
public class InitializeTest {

    @Test
    public void initializeJp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Ralnevan.initialize(Ralnevan.Region.JP, Ralnevan.ServerMode.RESERVED1, "key", "secret", "12000000", activity);
        assertTrue(Ralnevan.isInitialized());
        assertEquals("1.4.4", Ralnevan.getSdkVersion());
        assertEquals(Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET, Ralnevan.getMarketCode());
    }
}
