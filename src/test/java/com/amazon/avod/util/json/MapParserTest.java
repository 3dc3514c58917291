/*
 * Checks that MapParser drops an entry whose value the value parser cannot read, without ending
 * the map early.
 */
package com.amazon.avod.util.json;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.google.common.collect.ImmutableMap;

import org.junit.Test;

public class MapParserTest {

    @Test
    public void droppedNestedValueDoesNotEndTheMapEarly() throws Exception {
        final JsonParser parser = new JsonFactory().createParser("{\"a\": 1, \"b\": {\"x\": 2}, \"c\": 3}");
        // Moves onto the opening brace, where parse starts.
        parser.nextToken();

        final ImmutableMap<String, Integer> map = MapParser
                .newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.IntegerParser.INSTANCE)
                .parse(parser);

        // The nested object under b must be skipped whole, or its closing brace would end the map
        // before c.
        assertEquals(ImmutableMap.of("a", 1, "c", 3), map);
    }
}
