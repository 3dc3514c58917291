package com.amazon.avod.media.service.prsv2;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.prs.ResourceParams;
import com.amazon.avod.prs.ResourceParamsCreator;

import javax.annotation.Nonnull;

/**
 * A {@link ResourceParamsCreator} that creates the params for the Playback Data request.
 */
public class PlaybackDataParamsCreator implements ResourceParamsCreator {

    /**
     * Never actually throws ContentException; each call returns a new parameter-free params
     * object.
     */
    @Override
    @Nonnull
    public PlaybackDataParams create() throws ContentException {
        return new PlaybackDataParams();
    }

    /** POJO representing the Playback Data request; it carries no parameters. */
    public static class PlaybackDataParams implements ResourceParams {
    }
}
