package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.playback.sampling.SampleType;

/**
 * An event announcing the sample type that's going to be downloaded.
 */
public class ContentEventDownloadUpdate extends ContentEventBase {

    /**
     * Not null-checked. A null sample type is stored and returned as given.
     */
    private final SampleType mSampleType;

    /**
     * 
     * @param content
     *            The content the event belongs to.
     * @param sessionType
     *            The type of session during which the event occurred.
     * @param sampleType
     *            The type of sample that's going to be downloaded.
     */
    public ContentEventDownloadUpdate(final PlayableContent content, final ContentSessionType sessionType, final SampleType sampleType) {
        super(content, sessionType);
        mSampleType = sampleType;
    }

    /**
     * @return The type of sample that's going to be downloaded.
     */
    public SampleType getSampleType() {
        return mSampleType;
    }
}
