/*
 * Turns a VAST or VMAP manifest, given either as a File or as a String, into a parsed VastDocument
 * or VmapDocument. Each loader first wraps its source in a BufferedInputStream: a FileInputStream
 * for files, or the UTF-8 bytes for text. It then builds a pull parser over that stream that
 * already sits on the first tag, and passes it to VastDocumentParser or VmapDocumentParser.
 * Loaders must keep this order (stream, then parser, then document parser) because the parser
 * reads from the open stream.
 */
package com.amazon.avod.ads.parser;

import android.util.Xml;

import com.amazon.avod.ads.parser.parsers.VastDocumentParser;
import com.amazon.avod.ads.parser.parsers.VmapDocumentParser;
import com.amazon.avod.ads.parser.vast.VastDocument;
import com.amazon.avod.ads.parser.vmap.VmapDocument;
import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Utility class to parse VAST/VMAP manifests.
 */
public class VastVmapParser {
    /**
     * Loads a vast document from a file.
     */
    @Nonnull
    public static VastDocument loadVastDocument(@Nonnull final File vastFile) throws IOException, XmlPullParserException {
        final InputStream inputStream = createInputStreamFromFile(vastFile);
        final XmlPullParser parser = createParser(inputStream);

        // The parser pulls events from the stream while parse runs, so the stream is closed only
        // in finally, after parse has returned or thrown.
        try {
            return VastDocumentParser.parse(parser);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Parse a vast document from a string.
     */
    @Nonnull
    public static VastDocument loadVastDocument(@Nonnull final String vastDocument) throws IOException, XmlPullParserException {
        final InputStream inputStream = createInputStreamFromText(vastDocument);
        final XmlPullParser parser = createParser(inputStream);

        // Same open-parse-close pattern as the file loader; closing a byte-array-backed stream
        // releases nothing, but keeps the four loaders uniform.
        try {
            return VastDocumentParser.parse(parser);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Loads a vmap document from a file.
     */
    @Nonnull
    public static VmapDocument loadVmapDocument(@Nonnull final File vmapFile) throws IOException, XmlPullParserException {
        final InputStream inputStream = createInputStreamFromFile(vmapFile);
        final XmlPullParser parser = createParser(inputStream);

        try {
            return VmapDocumentParser.parse(parser);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Parse a vmap document from a string.
     */
    @Nonnull
    public static VmapDocument loadVmapDocument(@Nonnull final String vmapDocument) throws IOException, XmlPullParserException {
        final InputStream inputStream = createInputStreamFromText(vmapDocument);
        final XmlPullParser parser = createParser(inputStream);

        try {
            return VmapDocumentParser.parse(parser);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Builds an Android pull parser with namespace processing on and advances it with nextTag, so
     * the document parsers begin on the root start tag; nextTag skips leading whitespace and
     * throws XmlPullParserException if other text comes before the first tag.
     */
    @Nonnull
    private static XmlPullParser createParser(@Nonnull final InputStream inputStream) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(inputStream, "inputStream");
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // A null encoding lets the parser detect the encoding from the byte stream itself.
        parser.setInput(inputStream, null);
        parser.nextTag();
        return parser;
    }

    /**
     * Encodes the text as UTF-8 bytes so that in-memory documents go through the same stream-based
     * createParser as files; a null argument fails fast with a NullPointerException naming
     * documentText.
     */
    private static InputStream createInputStreamFromText(@Nonnull final String vastDocument) {
        Preconditions.checkNotNull(vastDocument, "documentText");
        ByteArrayInputStream byteStream = new ByteArrayInputStream(vastDocument.getBytes(Charsets.UTF_8));
        return new BufferedInputStream(byteStream);
    }

    /**
     * FileInputStream throws FileNotFoundException when the file is missing or cannot be opened,
     * before any parser is created.
     */
    private static InputStream createInputStreamFromFile(@Nonnull final File vastFile) throws FileNotFoundException {
        Preconditions.checkNotNull(vastFile, "file");
        FileInputStream fileStream = new FileInputStream(vastFile);
        return new BufferedInputStream(fileStream);
    }
}
