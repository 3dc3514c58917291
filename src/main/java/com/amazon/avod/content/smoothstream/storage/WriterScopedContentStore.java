/*
 * Decorates a content store so that manifest, fragment and stat-file writes go through only while
 * a writable flag is set. begin sets the flag and end clears it, each before passing the call on
 * to the delegate; setIsWritable can change the flag at any time. A write made while the flag is
 * clear is logged and returns without error, so the caller cannot tell it was dropped. Only the
 * four store methods check the flag; every other call goes straight to the base class.
 */
package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.downloading.FragmentValidator;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.util.PlayerDLog;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Ensures that store operations are only passed on while the decorated content store can be written to.
 *
 * The store is writable between begin and end, or as set by {@link #setIsWritable(boolean)}.
 */
public class WriterScopedContentStore extends AbstractDecoratingContentStore {

    /**
     * Starts false, so any store call made before the first begin is dropped. An AtomicBoolean
     * lets writer threads see a change made on another thread.
     */
    private final AtomicBoolean mIsWritable = new AtomicBoolean(false);
    /**
     * The wrapped store; it receives begin and end directly and every other call through
     * getDelegate.
     */
    private final SmoothStreamingContentStore mDelegate;

    public WriterScopedContentStore(final SmoothStreamingContentStore delegate) {
        mDelegate = delegate;
    }

    /**
     * Returns the same delegate for every session type.
     */
    @Override
    protected SmoothStreamingContentStore getDelegate(final ContentSessionType sessionType) {
        return mDelegate;
    }

    @Override
    public void begin(final PlayableContent content,
                      final ContentSessionType type,
                      final ContentManagementEventBus contentManagementBus,
                      @Nullable final ContentSessionContext contentSessionContext) throws ContentException {
        // The flag is set before the delegate's begin runs, so it is already true if that call
        // throws.
        mIsWritable.set(true);
        mDelegate.begin(content, type, contentManagementBus, contentSessionContext);
    }

    @Override
    public void end(@Nonnull final ContentSessionType sessionType,
                    @Nonnull final PlayableContent content,
                    @Nullable final String encodeId) throws ContentException {
        // The flag is cleared first, so store calls that check it after this point are dropped
        // while the delegate shuts down.
        mIsWritable.set(false);
        mDelegate.end(sessionType, content, encodeId);
    }

    @Override
    public void storeManifest(final ContentSessionType sessionType,
                              final File storagePath,
                              final PlayableContent content,
                              final String encodeId,
                              final InputStream data,
                              final int length,
                              final boolean isCompressed) throws ContentException {
        // A dropped manifest leaves the data stream unread, and no exception tells the caller it
        // was not stored.
        if (!mIsWritable.get()) {
            PlayerDLog.devf("Can't store manifest for %s - content store not writable!", content);
            return;
        }

        super.storeManifest(sessionType, storagePath, content, encodeId, data, length, isCompressed);
    }

    @Override
    public void storeFragment(final ContentSessionContext context,
                              final SmoothStreamingURI ssu,
                              final InputStream data,
                              final int length,
                              @Nullable String encoding) throws ContentException {
        // Same check as for manifests: a dropped fragment returns normally, and the caller sees
        // the same result as a successful store.
        if (!mIsWritable.get()) {
            PlayerDLog.devf("Can't store fragment %s for %s - content store not writable!", ssu, context.getContent());
            return;
        }

        super.storeFragment(context, ssu, data, length, encoding);
    }

    @Override
    public void validateAndStoreFragment(final ContentSessionContext context,
                                         final SmoothStreamingURI ssu,
                                         final InputStream data,
                                         final int length,
                                         final FragmentValidator validator,
                                         @Nullable String encoding) throws ContentException {
        // Returns before the validator runs, so while the store is not writable a fragment is
        // neither validated nor stored.
        if (!mIsWritable.get()) {
            PlayerDLog.devf("Can't store fragment %s for %s - content store not writable!", ssu, context.getContent());
            return;
        }

        super.validateAndStoreFragment(context, ssu, data, length, validator, encoding);
    }

    @Override
    public void storeStatFile(final ContentSessionContext context,
                              final StreamIndex stream,
                              final InputStream stat,
                              final int length,
                              final String statName) throws ContentException {
        // A dropped stat file is logged by its stream type; stat and length are ignored.
        if (!mIsWritable.get()) {
            PlayerDLog.devf("Can't store stat file %s for %s - content store not writable!", stream.getType(), context.getContent());
            return;
        }

        super.storeStatFile(context, stream, stat, length, statName);
    }

    /**
     * Sets the flag outside the begin and end pair; the next begin or end overwrites whatever was
     * set here.
     */
    public void setIsWritable(final boolean isWritable) {
        mIsWritable.set(isWritable);
    }
}
