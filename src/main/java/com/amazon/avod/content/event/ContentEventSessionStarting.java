package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * An event announcing session start.
 */
public class ContentEventSessionStarting extends ContentEventBase {

    private final ContentSessionContext mContext;

    private final PlaybackSessionProtocol mProtocol;

    private final ContentUrl mInitialUrl;

    /**
     * 
     * @param context
     *            The context of the session.
     * @param protocol
     *            The protocol of the session.
     * @param initialUrl
     *            The initial Url that was selected for the session.
     */
    public ContentEventSessionStarting(final ContentSessionContext context, final PlaybackSessionProtocol protocol, final ContentUrl initialUrl) {
        // The context is dereferenced here, so a null context throws NullPointerException before
        // the check below runs.
        super(context.getContent(), context.getSessionType());
        mContext = Preconditions.checkNotNull(context);
        // Protocol and initial url are required. Their checks throw NullPointerException with no
        // message.
        mProtocol = Preconditions.checkNotNull(protocol);
        mInitialUrl = Preconditions.checkNotNull(initialUrl);
    }

    /**
     * @return The context of the session.
     */
    public @Nonnull
    ContentSessionContext getContext() {
        return mContext;
    }

    /**
     * @return The protocol of the session.
     */
    public @Nonnull
    PlaybackSessionProtocol getProtocol() {
        return mProtocol;
    }

    /**
     * @return The initial Url that was selected for the session.
     */
    public @Nonnull
    ContentUrl getInitialUrl() {
        return mInitialUrl;
    }
}
