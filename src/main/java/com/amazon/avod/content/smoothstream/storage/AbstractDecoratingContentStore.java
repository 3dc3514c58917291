/*
 * Forwards every content-store operation for manifests, fragments, stat files, content release and
 * buffers to a delegate store chosen on each call by session type. Operations given a
 * ContentSessionType pass it straight to getDelegate. Operations given a ContentSessionContext
 * first read its getSessionType(). Arguments, return values and exceptions pass through unchanged,
 * and the class holds no state. A subclass therefore only supplies getDelegate and overrides the
 * operations it wants to change.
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
import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.pmet.ContentStoreType;
import com.google.common.base.Optional;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Abstract decorator for SmoothStreamingContentStore implementations. This supports the Decorator pattern, allowing the decorator to
 * specify only those method it wishes to override and provides a delegation handle without requiring each subinterface to implement
 * every method. Perform decoration by implementing getDelegate() to access the decorated ContentStoreImplementation.
 */
abstract class AbstractDecoratingContentStore implements SmoothStreamingContentStore {
    
    @Override
    public void begin(final PlayableContent playableContent, 
                      final ContentSessionType sessionType, 
                      final ContentManagementEventBus eventBus,
                      @Nullable final ContentSessionContext sessionContext) throws ContentException {
        
        // The delegate is picked by sessionType alone. The nullable session context is handed on
        // as is and plays no part in routing.
        getDelegate(sessionType).begin(playableContent, sessionType, eventBus, sessionContext);
    }

    @Override
    public void end(@Nonnull final ContentSessionType sessionType, 
                    @Nonnull final PlayableContent playableContent, final String pmetHierarchy) throws ContentException {
        
        // end reaches the same store as begin only if getDelegate maps a given session type to the
        // same store each time, since both route by session type.
        getDelegate(sessionType).end(sessionType, playableContent, pmetHierarchy);
    }

    @Override
    public boolean isManifestAvailable(final ContentSessionType sessionType, 
                                       final File manifestBaseFolder, 
                                       final PlayableContent playableContent, 
                                       final String filename) {
        
        // The answer comes wholly from the delegate, because this wrapper keeps no manifest state
        // of its own.
        return getDelegate(sessionType).isManifestAvailable(sessionType, manifestBaseFolder, playableContent, filename);
    }

    @Override
    public ByteBuffer loadManifest(final ContentSessionType sessionType, 
                                   final File manifestBaseFolder, 
                                   final PlayableContent playableContent, 
                                   final String filename) throws ContentException {
        
        // The returned buffer comes from the delegate, so it should go back through releaseBuffer
        // under the same session type.
        return getDelegate(sessionType).loadManifest(sessionType, manifestBaseFolder, playableContent, filename);
    }

    @Override
    public void storeManifest(final ContentSessionType sessionType, 
                              final File manifestBaseFolder, 
                              final PlayableContent playableContent, 
                              final String filename, 
                              final InputStream manifestInputStream, 
                              final int manifestSizeInBytes, 
                              final boolean storeCompressed) throws ContentException {
        
        // The stream and declared size go to the delegate untouched; the stream is neither read
        // nor closed here.
        getDelegate(sessionType).storeManifest(sessionType, manifestBaseFolder, playableContent, filename,
                manifestInputStream, manifestSizeInBytes, storeCompressed);
    }

    @Override
    public boolean supportsCompressedManifests(@Nonnull final ContentSessionType sessionType) {
        // The answer can differ per session type, because each type may route to a different
        // store.
        return getDelegate(sessionType).supportsCompressedManifests(sessionType);
    }
    
    @Override
    public boolean isFragmentAvailable(final ContentSessionContext sessionType, final SmoothStreamingURI smoothStreamingUri) {
        // The parameter named sessionType is a ContentSessionContext. Its getSessionType() picks
        // the delegate, and the whole context is still passed along.
        return getDelegate(sessionType.getSessionType()).isFragmentAvailable(sessionType, smoothStreamingUri);
    }

    @Override
    public boolean isAnyFragmentAvailable(final ContentSessionContext sessionType, final SmoothStreamingURI smoothStreamingUri) {
        // Same context-based routing as isFragmentAvailable, so both checks for one context reach
        // the same store.
        return getDelegate(sessionType.getSessionType()).isAnyFragmentAvailable(sessionType, smoothStreamingUri);
    }

    @Override
    public SmoothStreamingURI getBestQualityAvailable(final ContentSessionContext sessionType, final SmoothStreamingURI smoothStreamingUri)
            throws ContentException {
        
        // Any ContentException from the delegate propagates unchanged.
        return getDelegate(sessionType.getSessionType()).getBestQualityAvailable(sessionType, smoothStreamingUri);
    }

    @Override
    public int getFragmentSize(final ContentSessionContext sessionType, final SmoothStreamingURI smoothStreamingUri) {
        // The size is the delegate's value, with no adjustment or fallback here.
        return getDelegate(sessionType.getSessionType()).getFragmentSize(sessionType, smoothStreamingUri);
    }

    @Override
    public ByteBuffer loadFragment(final ContentSessionContext sessionType, final SmoothStreamingURI smoothStreamingUri) throws ContentException {
        // Fragments are routed by the context's session type, like manifests are routed by session
        // type, so a store choice stays consistent within a session.
        return getDelegate(sessionType.getSessionType()).loadFragment(sessionType, smoothStreamingUri);
    }

    @Override
    public void storeFragment(final ContentSessionContext sessionType,
            final SmoothStreamingURI smoothStreamingUri, 
            final InputStream fragmentInputStream,
            final int fragmentSizeInBytes, 
            @Nullable final String hierarchy) throws ContentException {
        
        // hierarchy may be null and is forwarded without a check.
        getDelegate(sessionType.getSessionType()).storeFragment(sessionType, smoothStreamingUri, fragmentInputStream, fragmentSizeInBytes, hierarchy);
    }

    @Override
    public void validateAndStoreFragment(final ContentSessionContext sessionType, 
                                         final SmoothStreamingURI smoothStreamingUri, 
                                         final InputStream fragmentInputStream, 
                                         final int fragmentSizeInBytes,
                                         final FragmentValidator fragmentValidator, 
                                         @Nullable final String hierarchy) throws ContentException {
        
        // Validation is left entirely to the delegate, which receives the validator; this wrapper
        // runs no checks of its own.
        getDelegate(sessionType.getSessionType()).validateAndStoreFragment(sessionType, smoothStreamingUri, fragmentInputStream, 
                fragmentSizeInBytes, fragmentValidator, hierarchy);
    }

    @Override
    public void releaseFragment(final ContentSessionContext sessionType, final SmoothStreamingURI smoothStreamingUri) {
        // Release goes to the store picked for the context's session type, which should be the one
        // that served loadFragment.
        getDelegate(sessionType.getSessionType()).releaseFragment(sessionType, smoothStreamingUri);
    }
    
    @Override
    public void deleteErroredFragment(final ContentSessionContext sessionType, final SmoothStreamingURI smoothStreamingUri) {
        // Deletion is delegated with no existence check, so behaviour for an unknown URI is the
        // delegate's.
        getDelegate(sessionType.getSessionType()).deleteErroredFragment(sessionType, smoothStreamingUri);
    }

    @Override
    public ByteBuffer loadStatFile(final ContentSessionContext sessionType, final StreamIndex streamIndex, final String capturePointId)
            throws ContentException {
        
        // Stat files are keyed by stream index and capture point id, and both are forwarded
        // untouched.
        return getDelegate(sessionType.getSessionType()).loadStatFile(sessionType, streamIndex, capturePointId);
    }

    @Override
    public boolean isStatFileAvailable(final ContentSessionContext sessionType, final StreamIndex streamIndex, final String capturePointId) {
        // Routed like loadStatFile, so availability and loading consult the same store for one
        // context.
        return getDelegate(sessionType.getSessionType()).isStatFileAvailable(sessionType, streamIndex, capturePointId);
    }

    @Override
    public void storeStatFile(final ContentSessionContext sessionType, 
                              final StreamIndex streamIndex, 
                              final InputStream inputStream,
                              final int length, 
                              final String capturePointId) throws ContentException {
        
        // The declared length is passed as given; the stream is not read or measured here.
        getDelegate(sessionType.getSessionType()).storeStatFile(sessionType, streamIndex, inputStream, length, capturePointId);
    }

    @Override
    public void deleteAllContent(final ContentSessionType sessionType, final File manifestBaseFolder) {
        // Only the session type routes this call; manifestBaseFolder is forwarded, not inspected.
        getDelegate(sessionType).deleteAllContent(sessionType, manifestBaseFolder);
    }

    @Override
    public void releaseContent(final ContentSessionType sessionType, 
                               final File manifestBaseFolder, 
                               final PlayableContent playableContent,
                               @Nullable final String hierarchy) {
        
        // The four-argument overload is forwarded on its own rather than through the five-argument
        // one. Each therefore reaches the delegate's matching overload.
        getDelegate(sessionType).releaseContent(sessionType, manifestBaseFolder, playableContent, hierarchy);
    }

    @Override
    public void releaseContent(final ContentSessionType sessionType,
            final File manifestBaseFolder,
            final PlayableContent playableContent,
            final String hierarchy,
            final Optional<DiskUtils.DeletionProgressListener> deletionListener) {
        
        // The optional deletion listener is handed on as is, whether present or absent.
        getDelegate(sessionType).releaseContent(sessionType, manifestBaseFolder, playableContent, hierarchy, deletionListener);
    }
    
    @Override
    public void deleteErroredContent(final ContentSessionType sessionType, 
                               final File manifestBaseFolder, 
                               final PlayableContent playableContent,
                               @Nullable final String hierarchy) {
        
        // hierarchy may be null and goes to the delegate unchecked.
        getDelegate(sessionType).deleteErroredContent(sessionType, manifestBaseFolder, playableContent, hierarchy);
    }
    
    @Override
    public void deleteFragmentAtQuality(final ContentSessionType sessionType, 
                               final File manifestBaseFolder, 
                               final PlayableContent playableContent,
                               final String pmetHierarchy,
                               final Integer qualityIndex,
                               final SmoothStreamingURI smoothStreamingUri) {
        
        // qualityIndex is a boxed Integer and is forwarded without unboxing, so a null value
        // reaches the delegate.
        getDelegate(sessionType).deleteFragmentAtQuality(sessionType, manifestBaseFolder,
                playableContent, pmetHierarchy, qualityIndex, smoothStreamingUri);
    }

    @Override
    public void releaseBuffer(final ContentSessionType sessionType, final ByteBuffer byteBuffer) {
        // Routing by session type means a buffer reaches the store that produced it only if
        // released under the session type it was loaded with.
        getDelegate(sessionType).releaseBuffer(sessionType, byteBuffer);
    }
    
    @Nonnull
    @Override
    public ContentStoreType getContentStoreType(@Nonnull final ContentSessionType sessionType) {
        // Callers see the underlying store's type, not a type for this wrapper.
        return getDelegate(sessionType).getContentStoreType(sessionType);
    }
    
    /**
     * Get the delegate ContentStore for this session type.
     */
    protected abstract SmoothStreamingContentStore getDelegate(ContentSessionType sessionType);
}
