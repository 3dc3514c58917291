package com.amazon.avod.media.downloadservice;

import com.amazon.avod.media.framework.error.MediaException;

import java.io.InputStream;

/**
 * Stores the body of a downloaded response.
 */
public interface SaveCallback {
    /**
     * Reads the response body and stores it.
     *
     * @param inputStream The response body.
     * @param contentLength The length of the body in bytes, as announced by the response.
     * @throws MediaException when the body cannot be read or stored
     */
    void save(InputStream inputStream, int contentLength) throws MediaException;
}
