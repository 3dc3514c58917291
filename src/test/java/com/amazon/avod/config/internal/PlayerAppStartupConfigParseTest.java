/*
 * Checks that PlayerAppStartupConfigResponse.Parser skips unexpected JSON shapes without losing
 * the values around them.
 */
package com.amazon.avod.config.internal;

import static org.junit.Assert.assertEquals;

import com.amazon.avod.json.StreamableJsonParser;
import com.google.common.collect.ImmutableMap;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class PlayerAppStartupConfigParseTest {

    @Test
    public void nonStringArrayElementsAndExtraEntryFieldsDoNotCostOtherConfigValues() throws Exception {
        // The object inside tags is dropped while "x" and "y" still become tags_x and tags_y set
        // to "true"; in values, the extra meta object with its own key must not replace the
        // entry's key "a".
        String json = "{\"customerConfig\":{\"tags\":[\"x\",{\"a\":\"b\"},\"y\"],\"k\":\"v\"},"
                + "\"deviceConfig\":{\"additionalConfig\":{\"values\":["
                + "{\"key\":\"a\",\"meta\":{\"key\":\"x\"},\"value\":\"1\"},{\"key\":\"b\",\"value\":\"2\"}]}}}";

        PlayerAppStartupConfigResponse response = new StreamableJsonParser<>(new PlayerAppStartupConfigResponse.Parser())
                .parse(json.getBytes(StandardCharsets.UTF_8));

        assertEquals(ImmutableMap.of("tags_x", "true", "tags_y", "true", "k", "v"), response.customerConfig);
        assertEquals(ImmutableMap.of("a", "1", "b", "2"), response.deviceConfig);
    }
}
