/*
 * Declares two ways to build a Manifest, from a byte array slice or from a stream, each able to
 * fail with MediaException.
 */
package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.media.framework.error.MediaException;

import java.io.InputStream;

/**
 * Factory for Manifest objects.
 */
@Deprecated
public interface ManifestParser {

    Manifest parse(byte[] xmlContent, int length, int offset) throws MediaException;

    Manifest parse(InputStream manifestInputStream, int initialByteBufferCapacity) throws MediaException;

}
