/*
 * Save callback for one chunk of a single-file download: writes the response body into the media
 * file at the chunk's byte range, and turns an IOException into a ContentException with
 * DISK_ERROR, so write failures reach the downloader's failure path.
 */
package com.amazon.avod.content.backgrounddownload;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.storage.singlefile.ByteRange;
import com.amazon.avod.content.smoothstream.storage.singlefile.MediaFile;
import com.amazon.avod.media.downloadservice.SaveCallback;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.util.PlayerDLog;

import java.io.IOException;
import java.io.InputStream;

class SingleFileSaveCallback implements SaveCallback {

    private final MediaFile mMediaFile;

    private final ByteRange mByteRange;

    SingleFileSaveCallback(final MediaFile mediaFile, final ByteRange byteRange) {
        mMediaFile = mediaFile;
        mByteRange = byteRange;
    }

    @Override
    public void save(final InputStream inputStream, final int fragmentSize) throws MediaException {
        try {
            mMediaFile.put(inputStream, mByteRange);
        } catch (final IOException e) {
            PlayerDLog.errorf(e.getMessage());
            throw new ContentException(ContentException.ContentError.DISK_ERROR, e.getMessage(), e);
        }
    }
}
