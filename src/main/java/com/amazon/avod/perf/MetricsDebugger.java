/*
 * Tracks HTTP requests and recent network connection states for debugging, and sends snapshots of
 * both to registered DebugMetricsListeners. initialize must run first and turns tracking on or
 * off. The EventListener callbacks then move each request's Query through its Status values, from
 * onExecutionStart to a final state. All changes to the shared query map and network-state deque
 * happen under mLock. After each change, old queries are pruned and every listener gets immutable
 * copies of both collections. Connection changes reach the class through
 * DebugConnectionChangeListener, which is registered only when tracking is enabled.
 */
package com.amazon.avod.perf;

import android.net.Uri;

import com.amazon.avod.connectivity.ConnectionChangeListener;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.http.MetricEventListener;
import com.amazon.avod.http.internal.UrlServiceNameProvider;
import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.threading.ProfiledLock;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.avod.util.Preconditions2;
import com.amazon.bolthttp.EventListener;
import com.amazon.bolthttp.Request;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.net.URL;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

import okhttp3.Headers;

/**
 * This listener stores the requests that are made and the recent network states,
 * and provides them to registered debug metrics listeners.
 */
public class MetricsDebugger extends EventListener {
    /**
     * Cap on the connection-state history; when a new state pushes the size past this,
     * onConnectionChange drops the oldest entry.
     */
    public static final int MAX_NETWORK_STATES_TO_KEEP = 5;
    /**
     * Limit passed to removeCompletedQueries: once this many entries have been kept in one pass,
     * every later entry in insertion order is removed.
     */
    private static final int MAX_QUERIES_TO_KEEP = 20;
    private static final MetricEventListener.ServiceNameProvider URL_SERVICE_NAME_PROVIDER = new UrlServiceNameProvider();

    private final ProfiledLock mLock = new ProfiledLock(this, ProfiledLock.ThreadUsage.ANY);
    /**
     * Insertion-ordered, so the snapshots sent to listeners list queries in the order their
     * requests started executing.
     */
    private final Map<Request<?>, Query> mQueries = Collections.synchronizedMap(Maps.<Request<?>, Query>newLinkedHashMap());
    /**
     * Newest state first: initialize and onConnectionChange both addFirst, and trimming polls from
     * the end.
     */
    private final Deque<DebugNetworkInfo> mNetworkStateWithTimingInformation = Lists.newLinkedList();
    private final DebugMetricsListenerProxy mListenerProxy = new DebugMetricsListenerProxy();
    private final InitializationLatch mInitLatch = new InitializationLatch(this);
    /**
     * Set by initialize; while false, every request callback returns before taking the lock.
     */
    private boolean mShouldEnableMetrics = false;

    private final NetworkConnectionManager mNetworkConnectionManager;

    public static MetricsDebugger getInstance() {
        return SingletonHolder.sInstance;
    }

    public static void resetInstance() {
        // The new instance has its own latch, lock, queries and listeners, so it must be
        // initialized and have listeners added again.
        SingletonHolder.sInstance = new MetricsDebugger();
    }

    MetricsDebugger(final NetworkConnectionManager networkConnectionManager) {
        mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "networkConnectionManager");
    }

    private MetricsDebugger() {
        this(NetworkConnectionManager.getInstance());
    }

    /**
     * Enables or disables tracking of request and connection state (timing, url).
     * When enabled, records the current network state and listens for connection changes.
     */
    public void initialize(final boolean shouldEnableMetrics) {
        // The request callbacks call checkInitialized on this latch, which ties them to this
        // initialize call.
        mInitLatch.start(30, TimeUnit.SECONDS);

        mShouldEnableMetrics = shouldEnableMetrics;
        if (mShouldEnableMetrics) {
            // Seeds the history with the current state, so listeners have a state to show before
            // any change arrives.
            mNetworkStateWithTimingInformation.addFirst(new DebugNetworkInfo(mNetworkConnectionManager.getNetworkInfo(), System.currentTimeMillis()));
            mNetworkConnectionManager.registerListener(new DebugConnectionChangeListener());
        }

        mInitLatch.complete();
    }

    public void addListener(final @Nonnull DebugMetricsListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        mListenerProxy.addListener(listener);
    }

    public void removeListener(final @Nonnull DebugMetricsListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        mListenerProxy.removeListener(listener);
    }

    @Override
    public void onNetworkEvent(final @Nonnull NetworkEvent event, final @Nonnull Request<?> request) {
        mInitLatch.checkInitialized();

        if (!mShouldEnableMetrics) {
            return;
        }

        // Network events for requests without a short API name are dropped here, even though
        // onExecutionStart may already have stored a Query for them.
        final String apiName = URL_SERVICE_NAME_PROVIDER.getApiShortName(request);
        if (apiName == null || apiName.isEmpty()) {
            DLog.warnf("Unable to parse api name for: %s", request.getUrl());
            return;
        }

        final ProfiledLock.Key key = mLock.lock("OnNetworkEvent");
        try {
            switch (event.getState()) {
                case FAILURE:
                    // A request with no Query (never started while tracking, or already pruned) is
                    // ignored. The variable declared here is reused by the SUCCESS case because
                    // both cases share the switch scope.
                    Query query = mQueries.get(request);
                    if (query == null) {
                        break;
                    }
                    // Each failed network attempt raises the count, which starts at 1, so after
                    // two failures getAttempt returns 3.
                    query.incrementAttempt();
                    break;
                case SUCCESS:
                    query = mQueries.get(request);
                    if (query == null) {
                        break;
                    }
                    // Not final, so no end time is stamped yet; the response handler event later
                    // settles the status.
                    query.setStatus(Query.Status.PENDING_AWAITING_PARSE);
                    query.setNetworkTimeMillis(event.getAttemptDurationMillis());
                    break;
                default: break;
            }

            cleanUpQueriesAndNotifyListeners();
        } finally {
            mLock.unlock(key);
        }
    }

    @Override
    public void onExecutionStart(final @Nonnull Request<?> request) {
        mInitLatch.checkInitialized();

        if (!mShouldEnableMetrics) {
            return;
        }

        final ProfiledLock.Key key = mLock.lock("OnExecutionStart");
        try {
            // Unlike the other callbacks, a missing API name does not block tracking here; the
            // Query just gets an absent description. A repeat start for the same request replaces
            // its Query but keeps its original position in the map.
            addQuery(request, Optional.fromNullable(URL_SERVICE_NAME_PROVIDER.getApiShortName(request)));
            cleanUpQueriesAndNotifyListeners();
        } finally {
            mLock.unlock(key);
        }
    }

    @Override
    public void onResponseHandlerEvent(final @Nonnull ResponseHandlerEvent event, final @Nonnull Request<?> request) {
        mInitLatch.checkInitialized();

        if (!mShouldEnableMetrics) {
            return;
        }

        final String apiName = URL_SERVICE_NAME_PROVIDER.getApiShortName(request);
        if (apiName == null || apiName.isEmpty()) {
            DLog.warnf("Unable to parse api name for: %s", request.getUrl());
            return;
        }

        final ProfiledLock.Key key = mLock.lock("OnResponseHandlerEvent");
        try {
            final Query query = mQueries.get(request);
            if (query == null) {
                return;
            }

            // Both outcomes are final, so setStatus also stamps the end time that the prune TTL
            // counts from.
            query.setStatus(event.getState() == ResponseHandlerEvent.State.SUCCESS ? Query.Status.SUCCEEDED : Query.Status.FAILED_PARSE);
            query.setParseTimeMillis(event.getAttemptDurationMillis());
            if (query.getStatus().isFinal()) {
                DLog.logf("Query completed: %s", query);
            }

            cleanUpQueriesAndNotifyListeners();
        } finally {
            mLock.unlock(key);
        }
    }

    @Override
    public void onExecutionCompleteEvent(final @Nonnull ExecutionCompleteEvent event, final @Nonnull Request<?> request) {
        mInitLatch.checkInitialized();

        if (!mShouldEnableMetrics) {
            return;
        }

        final ProfiledLock.Key key = mLock.lock("OnExecutionCompleteEvent");
        try {
            // Only failures change the Query here; on success the status is left for
            // onResponseHandlerEvent. Listeners are notified either way.
            if (event.getState() == ExecutionCompleteEvent.State.FAILURE) {
                final Query query = mQueries.get(request);
                if (query == null) {
                    return;
                }

                query.setStatus(Query.Status.FAILED_NETWORK);
                query.setNetworkTimeMillis(event.getExecutionDurationMillis());
            }

            cleanUpQueriesAndNotifyListeners();
        } finally {
            mLock.unlock(key);
        }
    }

    private void removeCompletedQueries(final int limit) {
        mLock.checkLocked("RemoveCompletedQueries");
        // Loops over a copy of the entries, so removing from mQueries inside the loop does not
        // disturb the iteration.
        final Iterator<Map.Entry<Request<?>, Query>> iterator = ImmutableSet.copyOf(mQueries.entrySet()).iterator();
        int removedCount = 0;

        while (iterator.hasNext()) {
            final Map.Entry<Request<?>, Query> entry = iterator.next();
            final boolean isCompleted = entry.getValue().getStatus().isFinal();
            final long currentTimeMillis = System.currentTimeMillis();
            // Non-final queries still hold the default end time of 0, so this is true for them as
            // well; the isCompleted check keeps them from being removed on that basis alone.
            final boolean isTTLExpired = entry.getValue().mEndTimeMillis + TimeUnit.SECONDS.toMillis(10) <= currentTimeMillis;
            // The counter grows for every entry kept. For example, with 25 live queries and a
            // limit of 20, the first 20 in insertion order stay and the last 5 are removed. A
            // query with a final status is removed once 10 seconds have passed since it was
            // stamped.
            if ((isCompleted && isTTLExpired) || removedCount >= limit) {
                mQueries.remove(entry.getKey());
            } else {
                ++removedCount;
            }
        }
    }

    private @Nonnull Query addQuery(final @Nonnull Request<?> request, final @Nonnull Optional<String> description) {
        final Query query = new Query(description, request.getUrl(), request.getRequestKey(), request.getHeaders(), request);
        mQueries.put(request, query);
        return query;
    }

    /**
     * Runs on whatever thread ConnectionChangeListener calls back on, so it takes mLock itself
     * before touching the deque or notifying.
     */
    private void onConnectionChange(final DetailedNetworkInfo newNetworkInfo) {
        final ProfiledLock.Key key = mLock.lock("ConnectionChange");
        try {
            final DebugNetworkInfo firstElement = mNetworkStateWithTimingInformation.peekFirst();
            if (firstElement == null || !newNetworkInfo.equals(firstElement.getDetailedNetworkInfo())) { //Prevent duplicate states
                mNetworkStateWithTimingInformation.addFirst(new DebugNetworkInfo(newNetworkInfo, System.currentTimeMillis()));
                // For example, a sixth distinct state makes the size 6, so the oldest of the five
                // earlier states is polled off.
                if (mNetworkStateWithTimingInformation.size() > MAX_NETWORK_STATES_TO_KEEP) {
                    mNetworkStateWithTimingInformation.pollLast();
                }

                // Listeners hear of connection changes only when a new state was actually
                // recorded.
                notifyListenersLocked();
            }
        } finally {
            mLock.unlock(key);
        }
    }

    /**
     * Shared tail of every request callback; it must be called with mLock held, because both steps
     * check the lock.
     */
    private void cleanUpQueriesAndNotifyListeners() {
        removeCompletedQueries(MAX_QUERIES_TO_KEEP);
        notifyListenersLocked();
    }

    private void notifyListenersLocked() {
        mLock.checkLocked("NotifyListeners");
        // Listeners get immutable copies, so later changes to the map or deque do not show up in a
        // list they have already received. Listener code runs while mLock is still held.
        mListenerProxy.onDebugMetricsChanged(ImmutableList.copyOf(mQueries.values()), ImmutableList.copyOf(mNetworkStateWithTimingInformation));
    }

    public interface DebugMetricsListener {
        void onDebugMetricsChanged(final @Nonnull ImmutableList<Query> queries, final @Nonnull ImmutableList<DebugNetworkInfo> networkInfoList);
    }

    /**
     * Query represents metrics about a particular query.
     */
    public static class Query {
        /**
         * Starts at 1 for the first attempt; only network FAILURE events increment it.
         */
        private int mAttempt = 1;
        /**
         * Written only by setStatus when given a final status, and read directly by
         * removeCompletedQueries for the TTL check.
         */
        private long mEndTimeMillis;
        private final Optional<String> mDescription;
        private URL mRequestUrl;
        private LinkedHashMap<String, String> mParameterMap;
        private final ImmutableMap<String, String> mHeaderMap;
        private final Request mRequest;
        private final long mStartTimeMillis;
        private long mNetworkTimeMillis;
        private long mParseTimeMillis;
        private Status mStatus = Status.PENDING_AWAITING_CALL;

        /**
         * The boolean marks end states: setting a final status stamps mEndTimeMillis, and only
         * final queries can expire from the map.
         */
        public enum Status {
            PENDING_AWAITING_CALL(false),
            PENDING_AWAITING_PARSE(false),
            FAILED_NETWORK(true),
            FAILED_PARSE(true),
            SUCCEEDED(true);

            private final boolean mIsFinal;

            Status(final boolean isFinal) {
                mIsFinal = isFinal;
            }

            public boolean isFinal() {
                return mIsFinal;
            }
        }

        private Query(final @Nonnull Optional<String> description,
                      final @Nonnull URL requestUrl,
                      final @Nonnull String requestString,
                      final @Nonnull Headers headers,
                      final @Nonnull Request request
        ) {
            mDescription = description;
            // Start time is when the Query is built, which is when onExecutionStart ran.
            mStartTimeMillis = System.currentTimeMillis();
            mRequestUrl = requestUrl;
            // The request key, not the URL, is parsed for the parameters shown to listeners.
            mParameterMap = convertRequestToParamMap(requestString);
            mRequest = request;
            final ImmutableMap.Builder<String, String> mutableHeaderMap = new ImmutableMap.Builder<>();
            for (String headerName : headers.names()) {
                String headerValue = headers.get(headerName);
                // ImmutableMap does not accept null values, so a header name with no value is
                // stored with an empty string.
                if (headerValue == null) {
                    headerValue = "";
                }
                mutableHeaderMap.put(headerName, headerValue);
            }
            mHeaderMap = mutableHeaderMap.build();
        }

        public @Nonnull Optional<String> getDescription() {
            return mDescription;
        }

        public long getStartTimeMillis() {
            return mStartTimeMillis;
        }

        public long getDurationMillis() {
            // Meaningful only after setStatus has been given a final status; until then
            // mEndTimeMillis holds its default of 0.
            return mEndTimeMillis - mStartTimeMillis;
        }

        public void setNetworkTimeMillis(final long networkTimeMillis) {
            mNetworkTimeMillis = networkTimeMillis;
        }

        public long getNetworkTimeMillis() {
            return mNetworkTimeMillis;
        }

        public void setParseTimeMillis(final long parseTimeMillis) {
            mParseTimeMillis = parseTimeMillis;
        }

        public long getParseTimeMillis() {
            return mParseTimeMillis;
        }

        public void incrementAttempt() {
            ++mAttempt;
        }

        public int getAttempt() {
            return mAttempt;
        }

        public Request getRequest() {
            return mRequest;
        }

        public void setStatus(final Status status) {
            mStatus = status;
            // Each final status set stamps the time again, so a second final status moves the end
            // time and restarts the prune TTL.
            if (status.isFinal()) {
                mEndTimeMillis = System.currentTimeMillis();
            }
        }

        public Status getStatus() {
            return mStatus;
        }

        public void setRequestUrl(final @Nonnull URL requestUrl) {
            this.mRequestUrl = requestUrl;
        }

        public @Nonnull URL getRequestUrl() {
            return mRequestUrl;
        }

        /**
         * Replaces the whole parameter map by parsing the given key, as the constructor does.
         */
        public void setParameterMap(final @Nonnull String urlCacheKey) {
            this.mParameterMap = convertRequestToParamMap(urlCacheKey);
        }

        public @Nonnull LinkedHashMap<String, String> getParameterMap() {
            return this.mParameterMap;
        }

        public @Nonnull ImmutableMap<String, String> getHeaderMap() {
            return this.mHeaderMap;
        }

        private LinkedHashMap<String, String> convertRequestToParamMap(final String urlCacheKey) {
            final LinkedHashMap<String, String> parameterMap = new LinkedHashMap<>();
            // Android's getQueryParameter returns the first value of a repeated name, so a key
            // with a=1&a=2 maps a to 1. Names keep their first-seen order.
            final Uri uri = Uri.parse(urlCacheKey);
            for (String paramName : uri.getQueryParameterNames()) {
                parameterMap.put(paramName, uri.getQueryParameter(paramName));
            }
            return parameterMap;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                              .add("status", getStatus())
                              .add("description", getDescription())
                              .add("attempt", getAttempt())
                              .add("duration (ms)", getDurationMillis())
                              .add("network time (ms)", getNetworkTimeMillis())
                              .add("parse time (ms)", getParseTimeMillis())
                              .toString();
        }
    }

    public static class DebugNetworkInfo {
        private final DetailedNetworkInfo mNetworkInfo;
        private final long mTimestamp;

        /**
         * Debugging information for DetailedNetworkInfo
         * @param networkInfo of the epoch period
         * @param startedAt timestamp
         */
        DebugNetworkInfo(final @Nonnull DetailedNetworkInfo networkInfo, final @Nonnegative long startedAt) {
            mNetworkInfo = Preconditions.checkNotNull(networkInfo, "detailedNetworkInfo");
            // Rejects a negative timestamp, so every recorded state carries a real wall-clock
            // time.
            mTimestamp = Preconditions2.checkNonNegative(startedAt, "timestamp");
        }

        /**
         * Returns the network info that this debug info represents.
         */
        public @Nonnull DetailedNetworkInfo getDetailedNetworkInfo() {
            return mNetworkInfo;
        }

        /**
         * Returns the timestamp at which this network info was observed.
         */
        public @Nonnegative long getTimestamp() {
            return mTimestamp;
        }
    }

    private static final class SingletonHolder {
        /**
         * Created when getInstance first loads the holder class; volatile so that the replacement
         * from resetInstance is seen by other threads.
         */
        private static volatile MetricsDebugger sInstance = new MetricsDebugger();
    }

    private class DebugConnectionChangeListener extends ConnectionChangeListener {
        @Override
        public void onConnectionChange(final DetailedNetworkInfo oldNetworkInfo, final DetailedNetworkInfo newNetworkInfo) {
            // Only the new state is forwarded; the old state is not needed because the history
            // already holds the previous entry.
            MetricsDebugger.this.onConnectionChange(newNetworkInfo);
        }
    }

    private static class DebugMetricsListenerProxy
            extends SetListenerProxy<DebugMetricsListener>
            implements DebugMetricsListener {
        @Override
        public void onDebugMetricsChanged(final @Nonnull ImmutableList<Query> queriesArray,
                                          final @Nonnull ImmutableList<DebugNetworkInfo> networkStateEpochArray
        ) {
            // Every registered listener receives the same two immutable lists, so they cannot
            // change each other's view.
            for (final DebugMetricsListener listener : getListeners()) {
                listener.onDebugMetricsChanged(queriesArray, networkStateEpochArray);
            }
        }
    }
}
