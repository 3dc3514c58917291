/*
 * Reads one JSON object into an immutable string map, keeping only orderedFallbackBaseUrls (joined
 * into one comma-separated string) and virtualStageBucket (its text); every other field's value is
 * skipped whole. The parser must sit on the object's opening brace when parse is called.
 */
package com.amazon.avod.config.internal

import com.amazon.avod.json.JacksonCache
import com.amazon.avod.util.json.JacksonJsonStreamParser
import com.amazon.avod.util.json.JsonContractException
import com.amazon.avod.util.json.JsonValidator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.core.TreeNode
import com.fasterxml.jackson.databind.node.TextNode
import com.google.common.base.Joiner
import com.google.common.collect.ImmutableMap
import java.io.IOException

/**
 * Extracts the resiliency config values that the client needs.
 *
 * The ordered fallback base URLs are returned as a comma delimited list.
 */
class ResiliencyConfigParser : JacksonJsonStreamParser<ImmutableMap<String, String>> {
    @Throws(IOException::class, JsonContractException::class)
    override fun parse(parser: JsonParser): ImmutableMap<String, String> {
        JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.currentToken, parser)
        
        // readValueAsTree below needs a codec on the parser and cannot read the array elements
        // without one.
        parser.codec = JacksonCache.OBJECT_MAPPER
        
        val configs: ImmutableMap.Builder<String, String> = ImmutableMap.builder()
        var token: JsonToken? = parser.nextToken()
        while (JsonValidator.isInsideObject(token)) {
            if (token == JsonToken.FIELD_NAME) {
                val fieldName = parser.currentName
                if ("orderedFallbackBaseUrls" == fieldName) {
                    parser.nextToken() // [
                    val urls: MutableList<String> = ArrayList()
                    // Stops at the closing bracket, so an empty array is stored as an empty
                    // string.
                    while (parser.nextValue() !== JsonToken.END_ARRAY) {
                        // Casting to TextNode means each element must be a JSON string; toString
                        // gives its quoted form, so "a" becomes a once the quotes are stripped.
                        val url: String = (parser.readValueAsTree<TreeNode>() as TextNode)
                                .toString()
                                .replace("\"", "") // Remove quotes
                        urls.add(url)
                    }
                    // Example: ["a","b"] is stored as a,b; a repeated field name makes build
                    // throw, as ImmutableMap rejects duplicate keys.
                    configs.put(fieldName, Joiner.on(',').join(urls))
                } else if ("virtualStageBucket" == fieldName) {
                    configs.put(fieldName, parser.nextTextValue())
                } else {
                    // Moves onto the value; skipChildren then jumps past a nested object or array
                    // and leaves a scalar alone, so the next token is the following field.
                    parser.nextToken()
                    parser.skipChildren()
                }
            }
            
            token = parser.nextToken()
        }
        
        return configs.build()
    }
}
