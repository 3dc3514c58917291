/*
 * Validates an InteractiveCreativeFile element and builds an IvaVastInteractiveCreativeFile from
 * it. The apiFramework attribute must be one of the four frameworks in the supported-type table,
 * and the type attribute must equal the type that framework maps to. Frameworks mapped to an empty
 * type never use the element text as a URL: for SFX the text is parsed as a JSON IvaTemplateId,
 * while for JSON the text is not read. The other two frameworks require a valid text node, whose
 * value becomes the file URL.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.IVAErrorCode;
import com.amazon.avod.ads.api.ElementNode;
import com.amazon.avod.ads.api.TextNode;
import com.amazon.avod.ads.parser.vast.IvaVastException;
import com.amazon.avod.ads.parser.vast.IvaVastInteractiveCreativeFile;
import com.amazon.avod.ads.parser.vast.iva.v4.IvaInteractiveCreativeFramework;
import com.amazon.avod.ads.parser.vast.iva.v4.IvaTemplateId;
import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.util.DLog;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The parser for Iva interactive creative file v4 specific.
 */
class IvaV4VastInteractiveCreativeFileParser {

    /**
     * Expected type per framework value; an empty string means the element must carry no type
     * attribute, or an empty one.
     */
    private static final Map<String, String> SUPPORTED_TYPE_PER_FRAMEWORK = ImmutableMap.of(
            IvaInteractiveCreativeFramework.SIMID.getValue(), "text/html",
            IvaInteractiveCreativeFramework.JS_IDF.getValue(), "text/javascript",
            IvaInteractiveCreativeFramework.JSON.getValue(), "",
            IvaInteractiveCreativeFramework.SFX.getValue(), ""
    );

    /**
     * Parses an instance of ElementNode into Iva V4 interactive creative file.
     */
    static IvaVastInteractiveCreativeFile parse(@Nullable final ElementNode interactiveCreativeFileElementNode,
                                                @Nonnull final String impressionId,
                                                @Nullable final String creativeId)
            throws IvaVastException {
        if (interactiveCreativeFileElementNode == null) {
            throw new IvaVastException(IVAErrorCode.NO_INTERACTIVE_CREATIVE_FILE,
                    "NO_INTERACTIVE_CREATIVE_FILE",
                    String.format("No <InteractiveCreativeFile> XML tag found for impressionId: %s and creativeId: %s.", impressionId, creativeId), null);
        }

        // A missing type defaults to the empty string, so it matches only the JSON and SFX
        // frameworks.
        final String creativeType = IvaParserUtils.getAttributeValue(interactiveCreativeFileElementNode.getAttributes(), "type", "");
        final String interactiveFramework = IvaParserUtils.getAttributeValue(interactiveCreativeFileElementNode.getAttributes(), "apiFramework");

        // Worked cases: SIMID with type "text/html" passes, SIMID with "text/javascript" fails,
        // and an unknown framework maps to null, so the equals fails and the element is rejected.
        // A missing apiFramework is rejected before the lookup.
        if (interactiveFramework == null || !creativeType.equals(SUPPORTED_TYPE_PER_FRAMEWORK.get(interactiveFramework))) {
            throw new IvaVastException(IVAErrorCode.INVALID_INTERACTIVE_CREATIVE_FILE,
                    "INVALID_INTERACTIVE_CREATIVE_FILE",
                    String.format("Invalid <InteractiveCreativeFile> XML tag found: %s for impressionId: %s and creativeId: %s.",
                            IvaParserUtils.stringifyElementNode(interactiveCreativeFileElementNode), impressionId, creativeId), null);
        }

        // Reached only with a framework value that is a key of the table, so it is one of the four
        // listed frameworks.
        final IvaInteractiveCreativeFramework apiFramework = IvaInteractiveCreativeFramework.fromValue(interactiveFramework);
        final TextNode interactiveCreativeFileTextNode = interactiveCreativeFileElementNode.getTextNode();

        // An empty type can only mean the JSON or SFX framework, since those are the only ones
        // mapped to the empty string.
        if (creativeType.isEmpty()) {
            IvaTemplateId templateId = null;

            // For SFX the element text is a JSON template id, not a URL, so the result gets an
            // empty URL plus the parsed IvaTemplateId.
            if (IvaInteractiveCreativeFramework.SFX.getValue().equals(interactiveFramework)) {
                try {
                    final String sfxTemplateJson = IvaParserUtils.getValue(interactiveCreativeFileElementNode);
                    templateId = JacksonCache.OBJECT_MAPPER.readValue(sfxTemplateJson, IvaTemplateId.class);
                    return new IvaVastInteractiveCreativeFile("", apiFramework, creativeType, templateId);
                } catch (IOException e) {
                    DLog.exceptionf(e, "Invalid JSON template for IvaTemplateId");
                    throw new IvaVastException(IVAErrorCode.INVALID_SFX_INTERACTIVE_CREATIVE_FILE,
                            "INVALID_SFX_INTERACTIVE_CREATIVE_FILE",
                            String.format("Invalid <InteractiveCreativeFile> XML found: %s for impressionId: %s and creativeId: %s.",
                                    IvaParserUtils.stringifyElementNode(interactiveCreativeFileElementNode),
                                    impressionId,
                                    creativeId), null, e);
                }
            }

            // JSON framework: the element text is not read, and the file has an empty URL and no
            // template id.
            return new IvaVastInteractiveCreativeFile("", apiFramework, creativeType);
        }

        // Only the SIMID and JS_IDF frameworks reach this point, and for them a valid text node is
        // required.
        if (!IvaParserUtils.isValidTextNode(interactiveCreativeFileTextNode)) {
            throw new IvaVastException(IVAErrorCode.INVALID_INTERACTIVE_CREATIVE_FILE,
                    "INVALID_INTERACTIVE_CREATIVE_FILE",
                    String.format("Invalid <InteractiveCreativeFile> XML tag found: %s for impressionId: %s and creativeId: %s.",
                            IvaParserUtils.stringifyElementNode(interactiveCreativeFileElementNode), impressionId, creativeId), null);
        }

        // The text value is used as the creative file URL as is.
        final String interactiveCreativeFileUrl = interactiveCreativeFileTextNode.getValue();

        return new IvaVastInteractiveCreativeFile(interactiveCreativeFileUrl, apiFramework, creativeType);
    }
}
