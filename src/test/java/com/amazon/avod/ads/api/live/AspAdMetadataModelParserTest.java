/*
 * Parses a small JSON payload and checks that the version inside "metadata" and the "tracker"
 * string reach the model's metadata payload and tracker.
 */
package com.amazon.avod.ads.api.live;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AspAdMetadataModelParserTest {

    @Test
    public void parseReadsMetadataAndTrackerByTheirPayloadNames() throws Exception {
        final AspDataModel model = AspAdMetadataModelParser.parse(
                "{\"metadata\":{\"version\":\"1.0\",\"extensions\":[]},\"tracker\":\"https://t.example/e\"}");

        assertEquals("1.0", model.getMetadataPayload().getVersion());
        assertEquals("https://t.example/e", model.getTracker());
    }
}
