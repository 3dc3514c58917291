package com.amazon.avod.media.playback;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * A manager object enabling an application to set or read the userWatchSessionId for a given VideoPresentation. The client will typically set
 * the userWatchSessionId just before creating the VideoPresentation.
 */
public class UserWatchSessionIdManager {

    // used for multiview and trailer. Does not need to be localized, since it is used internally
    private static final String MULTIVIEW = "multiview";
    /**
     * Appended to a title id to keep multiview and trailer sessions apart from the main title's
     * session.
     */
    private static final String TRAILER = "trailer";

	/**
	 * Guards every access to the map below, since HashMap is not thread-safe.
	 */
	private final Object mMutex = new Object();
	private final Map<String, String> mTitleIdToUserWatchSessionIdMap = new HashMap<>();

	/**
	 * Private, so new instances come only from the singleton holder or resetInstance.
	 */
	private UserWatchSessionIdManager() {
	}

	public static UserWatchSessionIdManager getInstance() {
		return SingletonHolder.sInstance;
	}

	/**
	 * Stores the argument as given; passing null makes getInstance return null.
	 */
	public static void setInstance(UserWatchSessionIdManager instance) {
        SingletonHolder.sInstance = instance;
    }
	
    /**
     * The new instance starts with an empty map, so every stored id is dropped.
     */
    public static void resetInstance() {
        SingletonHolder.sInstance = new UserWatchSessionIdManager();
    }


    /**
     * Stores the specified userWatchSessionId in the manager.
     *
     * @param titleId The id for the content whose playback is contributing to this watch session.
     * @param isMultiview {@code true} if the id is for multiview playback, {@code false} otherwise.
     * @param isTrailer {@code true} if the id is for trailer playback, {@code false} otherwise.
     * @param userWatchSessionId The id for the user's watch session of this content.
     */
    public void set(@Nonnull final String titleId, boolean isMultiview, boolean isTrailer, @Nonnull final String userWatchSessionId) {
        Preconditions.checkNotNull(titleId, "titleId");
        Preconditions.checkNotNull(userWatchSessionId, "userWatchSessionId");
        synchronized(mMutex) {
            String decoratedTitleId = getDecoratedTitleId(titleId, isMultiview, isTrailer);
            PlayerDLog.devf("UserWatchSessionIdManager: set(%s, %s)", decoratedTitleId, userWatchSessionId);
            // Replaces any id already stored for the same decorated key.
            mTitleIdToUserWatchSessionIdMap.put(decoratedTitleId, userWatchSessionId);
        }
    }

    /**
     * Returns the userWatchSessionId for the provided titleId or generates a new one if none exists.
     *
     * @param titleId The id for the content whose playback is contributing to this watch session.
     * @param isMultiview {@code true} if the id is for multiview playback, {@code false} otherwise.
     * @param isTrailer {@code true} if the id is for trailer playback, {@code false} otherwise.
     * @return The id for the user's watch session of this content.
     */
    @Nonnull
    public String getOrCreate(@Nonnull final String titleId, boolean isMultiview, boolean isTrailer) {
        Preconditions.checkNotNull(titleId, "titleId");
        synchronized(mMutex) {
            String decoratedTitleId = getDecoratedTitleId(titleId, isMultiview, isTrailer);
            // The check and the read happen under one lock, so no other thread can remove the
            // entry between them.
            if (mTitleIdToUserWatchSessionIdMap.containsKey(decoratedTitleId)) {
                String userWatchSessionId = mTitleIdToUserWatchSessionIdMap.get(decoratedTitleId);
                PlayerDLog.devf("UserWatchSessionIdManager: getOrCreate(%s): returned %s", decoratedTitleId, userWatchSessionId);
                return userWatchSessionId;
            }

            // Created at most once per key; later calls return this same id until remove or
            // clearAll.
            String userWatchSessionId = UUID.randomUUID().toString();
            mTitleIdToUserWatchSessionIdMap.put(decoratedTitleId, userWatchSessionId);
            PlayerDLog.devf("UserWatchSessionIdManager: getOrCreate(%s): created %s", decoratedTitleId, userWatchSessionId);
            return userWatchSessionId;
        }
    }

    /**
     * Removes any existing userWatchSessionId for the specified content. It is ok for the manager not to contain a userWatchSessionId.
     *
     * @param titleId The id for the content whose playback is contributing to this watch session.
     * @param isMultiview {@code true} if the id is for multiview playback, {@code false} otherwise.
     * @param isTrailer {@code true} if the id is for trailer playback, {@code false} otherwise.
     */
    public void remove(@Nonnull final String titleId, boolean isMultiview, boolean isTrailer) {
        Preconditions.checkNotNull(titleId, "titleId");
        synchronized(mMutex) {
            String decoratedTitleId = getDecoratedTitleId(titleId, isMultiview, isTrailer);
            PlayerDLog.devf("UserWatchSessionIdManager: remove(%s)", decoratedTitleId);
            // Removing a key that is not present does nothing.
            mTitleIdToUserWatchSessionIdMap.remove(decoratedTitleId);
        }
    }

    /**
     * Clears all the user watch session id entries in the map
     */
    public void clearAll() {
        synchronized (mMutex) {
            PlayerDLog.devf("UserWatchSessionIdManager: clearAll()");
            mTitleIdToUserWatchSessionIdMap.clear();
        }
    }



    @Nonnull
    private String getDecoratedTitleId(@Nonnull String titleId, boolean isMultiview, boolean isTrailer) {
        // Multiview is checked first, so a call with both flags set uses the multiview key. For
        // example, "T1" becomes "T1-multiview", "T1-trailer" or "T1".
        if(isMultiview) {
            // Locale.US keeps the key the same whatever the device locale.
            return String.format(Locale.US, "%s-%s", titleId, MULTIVIEW);
        } else if(isTrailer) {
         	 return String.format(Locale.US, "%s-%s", titleId, TRAILER);
        } else {
        	return titleId;
        }
    }

    private static class SingletonHolder {
        /**
         * Volatile so that an instance replaced by setInstance or resetInstance is seen by other
         * threads; the holder class creates the first instance on first use.
         */
        private static volatile UserWatchSessionIdManager sInstance = new UserWatchSessionIdManager();

        private SingletonHolder() {
        }
    }

}
