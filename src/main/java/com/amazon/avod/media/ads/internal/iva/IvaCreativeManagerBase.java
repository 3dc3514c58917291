package com.amazon.avod.media.ads.internal.iva;

import com.amazon.avod.ads.parser.vast.IvaVastExtension;
import com.amazon.avod.ads.parser.vast.iva.v4.IvaInteractiveCreativeFramework;
import com.google.common.base.Optional;

/**
 * Base interface for the creative manager implementations that handle IVA creative flow.
 */
public interface IvaCreativeManagerBase {

    /**
     * This method is invoked before starting any other method calls on the IVA creative
     * manager.
     * This method assumes that the time taken to load the creative is deductible from the
     * approx., start time of the IVA
     *
     * @param creativeId the id of the interactive creative to load
     * @param ivaVastExtension the {@link IvaVastExtension}
     * @param startTimeInMilliseconds earliest start time in milliseconds of IVA trigger to
     * schedule the load.
     * @param durationInMilliseconds duration of the IVA trigger in milliseconds.
     * @return <code>true</code> is IVA creative can be loaded via startCreative.
     */
    boolean preloadCreative(
            String creativeId, IvaVastExtension ivaVastExtension,
            long startTimeInMilliseconds, long durationInMilliseconds);

    /**
     * Unloads the given creative.
     * @param creativeId id of the creative to unload
     */
    void unloadCreative(String creativeId);

    /**
     * Start the given creative.
     * @param creativeId id of the creative to start
     * @return true on successful start
     */
    boolean startCreative(String creativeId);

    /**
     * End the given creative.
     * @param creativeId id of the creative to end
     * @param immediately whether to terminate immediately or allow acknowledgement first
     * @return whether the end was successful
     */
    boolean endCreative(String creativeId, boolean immediately);

    /**
     * Sets the creative start time and duration.
     * @param creativeId id of the creative to update.
     * @param startTimeMillis The start time of this creative in milliseconds.
     * @param durationMillis The duration of this creative in milliseconds.
     */
    void setCreativeStartTimeAndDuration(
            String creativeId,
            long startTimeMillis,
            long durationMillis);

    /**
     * Gets the interactive creative framework of the creative.
     * @param creativeId id of the creative to query.
     * @return the creative's interactive creative framework
     */
    IvaInteractiveCreativeFramework getCreativeFrameWork(String creativeId);

    /**
     * @return Start time of the active creative in video time or Optional.absent if
     * there is no active creative
     */
    Optional<Long> getCurrentIvaStartTimeInMilliseconds();

    /**
     * @return End time of the active creative in video time or Optional.absent if
     * there is no active creative
     */
    Optional<Long> getCurrentIvaEndTimeInMilliseconds();

    /**
     * Method that allows updating the current video Media Time to the IVA creative manager.
     *
     * @param videoMediaTimeInMs current time of the video relative to it's start
     */
    default void postMediaTimeUpdate(long videoMediaTimeInMs) {
        // Not all IvaCreativeManagers support or require handling the video media time
    }
}
