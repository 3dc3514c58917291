/*
 * Checks that createEncodedURL encodes the space in the path as %20 while keeping the explicit
 * port.
 */
package com.amazon.avod.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class URLUtilsTest {

    @Test
    public void createEncodedURLKeepsThePort() throws Exception {
        assertEquals("https://cdn.example.com:8443/subs/a%20b.vtt",
                URLUtils.createEncodedURL("https://cdn.example.com:8443/subs/a b.vtt"));
    }
}
