/*
 * Checks that HttpClientConfig still builds a service URL after a server refresh shortens its
 * fallback base list, following earlier rotations.
 */
package com.amazon.avod.config;

import static org.junit.Assert.assertEquals;

import amazon.android.config.ConfigEditor;
import amazon.android.config.ConfigRegistry;
import amazon.android.config.ConfigType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceUrlConfigTest {

    @Before
    public void setUp() {
        ConfigRegistry.resetInstance();
        ConfigRegistry.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void fallbackListShortenedByAServerRefreshAfterRotationsStillGivesAUrl() {
        ConfigEditor server = ConfigRegistry.getInstance().getConfigEditor(ConfigType.SERVER);
        server.setBooleanConfig("shouldUseResiliencyFallbackUrls", true);
        server.setStringConfig("resiliencyConfig_orderedFallbackBaseUrls", "a.example,b.example,c.example");
        HttpClientConfig config = new HttpClientConfig();
        // Two rotations move from the first base to the third, so the URL is built on c.example.
        config.rotateTerminatorServiceCallUrl();
        config.rotateTerminatorServiceCallUrl();
        assertEquals("https://atv-ext.c.example", config.getTerminatorServiceCallUrl("atv-ext"));

        // The list now has one entry after two rotations were made; the expected URL uses that one
        // entry, a.example, instead of failing.
        server.setStringConfig("resiliencyConfig_orderedFallbackBaseUrls", "a.example");

        assertEquals("https://atv-ext.a.example", config.getTerminatorServiceCallUrl("atv-ext"));
    }
}
