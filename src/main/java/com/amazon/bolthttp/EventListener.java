package com.amazon.bolthttp;

import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.bolthttp.headers.CrossRegionHeaderParser;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Listens to events dispatched from Bolt
 */
public abstract class EventListener
{
    /**
     * Listener with no-op implementations of all event listener methods.
     */
    public static final EventListener NO_OP_LISTENER = new EventListener() {};
    
    /**
     * Called when the execution of a request has completed.
     * @param event event dispatched from Bolt
     */
    public void onExecutionCompleteEvent(final @Nonnull ExecutionCompleteEvent event, @Nonnull Request<?> request) { }
    
    /**
     * Called when Bolt starts executing a {@link Request}.
     * @param request dispatched to the network
     */
    public void onExecutionStart(final @Nonnull Request<?> request) { }
    
    /**
     * Called when Bolt finished the network portion of the request.
     * @param event event dispatched from Bolt
     */
    public void onNetworkEvent(final @Nonnull NetworkEvent event, final @Nonnull Request<?> request) { }
    
    /**
     * Called when Bolt finished the processing portion of the request.
     * @param event event dispatched from Bolt
     */
    public void onResponseHandlerEvent(final @Nonnull ResponseHandlerEvent event, final @Nonnull Request<?> request) { }
    
    /**
     * Called when Bolt has some event when connecting to a host for the request.
     * @param event event dispatched from Bolt
     */
    public void onNetworkConnectionEvent(final @Nonnull NetworkConnectionEvent event, final @Nonnull Request<?> request) { }
    
    /**
     * Event describing the outcome and elapsed time of a complete request execution.
     */
    public static final class ExecutionCompleteEvent
    {
        /**
         * All event types are immutable. The state and the paired object are null-checked, but the
         * numeric fields are stored unchecked.
         */
        private final State mState;
        /**
         * The sign is not validated here, unlike NetworkConnectionEvent.
         */
        private final long mExecutionDuration;
        /**
         * This may be null. The constructor does not tie its presence to the state.
         */
        private final BoltException mException;
        @Nonnull private final DownloadStatistics mDownloadStatistics;
        
        /**
         * A null state or null downloadStatistics fails with NullPointerException before the event
         * exists.
         */
        public ExecutionCompleteEvent(final @Nonnull State state, final long duration, @Nullable final BoltException exception, final @Nonnull DownloadStatistics downloadStatistics)
        {
            mState = Preconditions.checkNotNull(state, "state");
            mExecutionDuration = duration;
            mException = exception;
            mDownloadStatistics = Preconditions.checkNotNull(downloadStatistics, "downloadStatistics");
        }
    
        @Nonnull
        public State getState()
        {
            return mState;
        }
        
        public long getExecutionDurationMillis()
        {
            return mExecutionDuration;
        }
        
        @Nullable
        public BoltException getException()
        {
            return mException;
        }
        
        @Nonnull
        public DownloadStatistics getDownloadStatistics()
        {
            return mDownloadStatistics;
        }
        
        /**
         * Enumeration of states that {@link ExecutionCompleteEvent} reports.
         */
        public enum State
        {
            SUCCESS,
            FAILURE,
        }
    }    

    /**
     * This event has the same shape as NetworkEvent, but describes the response-handler phase.
     */
    public static final class ResponseHandlerEvent
    {
        private final State mState;
        /**
         * The attempt count and duration are stored without range checks.
         */
        private final int mAttemptCount;
        private final long mAttemptDuration;
        /**
         * This field is not annotated in the constructor, but getException() declares it nullable.
         */
        private final Exception mException;
        private final CrossRegionHeaderParser.RoutingResponse mRoute;
        
        /**
         * State is checked before route, so if both are null the failure names "state".
         */
        public ResponseHandlerEvent(final @Nonnull State state, final int attemptCount, final long durationMillis,
                final Exception exception, final @Nonnull CrossRegionHeaderParser.RoutingResponse route)
        {
            mState = Preconditions.checkNotNull(state, "state");
            mAttemptCount = attemptCount;
            mAttemptDuration = durationMillis;
            mException = exception;
            mRoute = Preconditions.checkNotNull(route, "route");
        }
    
        @Nonnull
        public State getState()
        {
            return mState;
        }
        
        public int getAttemptCount()
        {
            return mAttemptCount;
        }
        
        public long getAttemptDurationMillis()
        {
            return mAttemptDuration;
        }
        
        @Nullable
        public Exception getException()
        {
            return mException;
        }
        
        @Nonnull
        public CrossRegionHeaderParser.RoutingResponse getRoute()
        {
            return mRoute;
        }
        
        /**
         * Enumeration of states that {@link ResponseHandlerEvent} reports.
         */
        public enum State
        {
            SUCCESS,
            FAILURE,
        }
    }
    
    /**
     * Timing of one phase of the network connection for the request.
     */
    public static final class NetworkConnectionEvent
    {
        private final State mState;
        private final long mAttemptDurationMillis;
        /**
         * This is a boxed Long, so null means no byte count was given, which is distinct from 0.
         */
        private final Long mByteCount;
        
        public NetworkConnectionEvent(final @Nonnull State state, final @Nonnegative long durationMillis,
                final @Nullable Long byteCount)
        {
            // Duration is checked before state, so a negative duration together with a null state
            // throws IllegalArgumentException, not NullPointerException.
            if (durationMillis < 0)
            {
                throw new IllegalArgumentException("attemptDuration < 0");
            }
            
            mState = Preconditions.checkNotNull(state, "state");
            mAttemptDurationMillis = durationMillis;
            mByteCount = byteCount;
        }

        @Nullable
        public Long getByteCount()
        {
            return mByteCount;
        }
        
        @Nonnull
        public State getState()
        {
            return mState;
        }

        @Nonnegative
        public long getAttemptDurationMillis()
        {
            return mAttemptDurationMillis;
        }
        
        /**
         * Enumeration of states that {@link NetworkConnectionEvent} reports.
         */
        public enum State
        {
            /**
             * Each constant names one connection phase. The _ONLY ones cover a single step, and
             * the RESPONSE_ ones mark the first or last byte of the response.
             */
            DNS_LOOKUP_ONLY,
            CONNECTION_SETUP_ONLY,
            REQUEST_SEND_ONLY,
            RESPONSE_FIRST_BYTE,
            RESPONSE_LAST_BYTE,
        }
    }
    
    /**
     * Outcome of the network portion of a request.
     */
    public static final class NetworkEvent
    {
        private final State mState;
        private final int mAttemptCount;
        private final long mAttemptDuration;
        private final Exception mException;
        private final CrossRegionHeaderParser.RoutingResponse mRoute;
        
        public NetworkEvent(final @Nonnull State state, final int attemptCount, final long durationMillis,
                final @Nullable Exception exception, final @Nonnull CrossRegionHeaderParser.RoutingResponse route)
        {
            mState = Preconditions.checkNotNull(state, "state");
            mAttemptCount = attemptCount;
            mAttemptDuration = durationMillis;
            mException = exception;
            mRoute = Preconditions.checkNotNull(route, "route");
        }
    
        @Nonnull
        public State getState()
        {
            return mState;
        }
        
        public int getAttemptCount()
        {
            return mAttemptCount;
        }
        
        public long getAttemptDurationMillis()
        {
            return mAttemptDuration;
        }
        
        @Nullable
        public Exception getException()
        {
            return mException;
        }
        
        @Nonnull
        public CrossRegionHeaderParser.RoutingResponse getRoute()
        {
            return mRoute;
        }
        
        /**
         * Enumeration of states that {@link NetworkEvent} reports.
         */
        public enum State
        {
            SUCCESS,
            FAILURE,
        }
    }

}
