package com.amazon.bolthttp.internal.command;

import com.amazon.bolthttp.EventListener.NetworkConnectionEvent;
import com.amazon.bolthttp.EventListener.NetworkConnectionEvent.State;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.internal.util.TimeUtils;
import com.google.common.base.Preconditions;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

/**
 * An OkHttp EventListener which reports the elapsed time of various individual stages of the HTTP roundtrip.
 * The nested Factory creates an instance of this EventListener which is unique to each request.
 */
public class NetworkEventListener<T> extends EventListener {
    private final Request<T> mRequest;
    /**
     * -1 means the matching start callback has not fired. The end callbacks throw rather than
     * report a time measured from -1.
     */
    private long mDnsStartTimeMillis = -1;
    private long mConnectionStartTimeMillis = -1;
    private long mRequestStartStartTimeMillis = -1;
    /**
     * This comes from the factory, so every listener it creates measures first and last byte from
     * the same moment. It is not taken from callStart, which is a no-op.
     */
    private final long mCallStartMillis;

    /**
     * @param request the HTTP Request which this EventListener was created to observe. Required.
     */
    private NetworkEventListener(
            @Nonnull final Request<T> request,
            @Nonnegative final long callStartMillis) {
        mRequest = Preconditions.checkNotNull(request, "request");
        mCallStartMillis = callStartMillis;
    }

    /**
     * Invoked when DNS lookup starts.
     */
    @Override
    public void dnsStart(@Nonnull final Call call, @Nonnull final String ignored) {
        // Each lookup start overwrites this, so dnsEnd measures from the most recent one.
        mDnsStartTimeMillis = TimeUtils.getTimeMillis();
    }

    /**
     * Invoked when DNS lookup is completed.
     * Reports the elapsed time spent completing the DNS lookup.
     */
    @Override
    public void dnsEnd(@Nonnull final Call call,
                       @Nonnull final String ignored,
                       @Nonnull final List<InetAddress> inetAddresses) {
        if (mDnsStartTimeMillis < 0) {
            throw new IllegalStateException("mDnsStartTimeMillis < 0");
        }
        // A start at 1000 ms and an end at 1045 ms reports 45 ms.
        final long elapsedMillis = TimeUtils.getTimeMillis() - mDnsStartTimeMillis;
        reportEvent(State.DNS_LOOKUP_ONLY, elapsedMillis, null);
    }

    /**
     * Invoked when attempts to connect to a new endpoint start.
     */
    @Override
    public void connectStart(@Nonnull final Call call,
                             @Nonnull final InetSocketAddress inetSocketAddress,
                             @Nonnull final Proxy proxy) {
        // Each connectStart resets the mark, so with several connect attempts the reported setup
        // time covers only the latest one.
        mConnectionStartTimeMillis = TimeUtils.getTimeMillis();
    }

    /**
     * Invoked when attempts to connect to a new endpoint are completed.
     * Reports the elapsed time spent completing the initial connection.
     */
    @Override
    public void connectEnd(@Nonnull final Call call,
                           @Nonnull final InetSocketAddress inetSocketAddress,
                           @Nonnull final Proxy proxy,
                           final Protocol protocol) {
        if (mConnectionStartTimeMillis < 0) {
            throw new IllegalStateException("mConnectionStartTimeMillis < 0");
        }
        final long elapsedMillis = TimeUtils.getTimeMillis() - mConnectionStartTimeMillis;
        reportEvent(State.CONNECTION_SETUP_ONLY, elapsedMillis, null);
    }

    /**
     * Invoked when attempts to send the request headers is started.
     */
    @Override
    public void requestHeadersStart(@Nonnull final Call call) {
        // Send time spans from headers start to body end, so it includes writing the headers. Only
        // requestBodyEnd reports it.
        mRequestStartStartTimeMillis = TimeUtils.getTimeMillis();
    }

    /**
     * Invoked when attempts to send the request body is completed
     * Reports the elapsed time spent since the request headers started, along with the body size.
     */
    @Override
    public void requestBodyEnd(@Nonnull final Call call, final long byteCount) {
        if (mRequestStartStartTimeMillis < 0) {
            throw new IllegalStateException("mRequestStartStartTimeMillis < 0");
        }

        final long elapsedMillis = TimeUtils.getTimeMillis() - mRequestStartStartTimeMillis;
        reportEvent(State.REQUEST_SEND_ONLY, elapsedMillis, byteCount);
    }

    /**
     * Invoked when first byte of response headers is received.
     * This indicates that the server has begun sending a response to the client.
     * Reports the time elapsed (from the call start time)
     * until the first byte of the response is received.
     */
    @Override
    public void responseHeadersStart(@Nonnull final Call call) {
        // A call started at 5000 ms whose headers begin at 5320 ms reports 320 ms. That figure
        // includes every stage since the call start, not just server time.
        final long elapsedMillis = TimeUtils.getTimeMillis() - mCallStartMillis;
        reportEvent(State.RESPONSE_FIRST_BYTE, elapsedMillis, null);
    }

    @Override
    public void callStart(@Nonnull final Call call) {
        // no-op
    }

    @Override
    public void callEnd(@Nonnull final Call call) {
        // no-op
    }

    /**
     * Invoked when the last byte of the response is received.
     * Reports the time elapsed (from the call start time)
     * until all bytes of the response are received, along with the body size.
     */
    @Override
    public void responseBodyEnd(@Nonnull final Call call, final long byteCount) {
        // This shares its base with the first byte. RESPONSE_LAST_BYTE minus RESPONSE_FIRST_BYTE
        // therefore gives the body transfer time, e.g. 900 - 320 = 580 ms.
        final long elapsedMillis = TimeUtils.getTimeMillis() - mCallStartMillis;
        reportEvent(State.RESPONSE_LAST_BYTE, elapsedMillis, byteCount);
    }

    private void reportEvent(@Nonnull final State state,
                             @Nonnegative final long elapsedMillis,
                             @Nullable final Long byteCount) {
        final List<com.amazon.bolthttp.EventListener> listeners = mRequest.getEventListeners();
        // No event is built when the request has no listeners.
        if (!listeners.isEmpty()) {

            // byteCount is null for the pure timing stages: DNS, connect and first byte.
            final NetworkConnectionEvent event = new NetworkConnectionEvent(state, elapsedMillis, byteCount);

            for (final com.amazon.bolthttp.EventListener listener : listeners) {
                listener.onNetworkConnectionEvent(event, mRequest);
            }
        }
    }

    /**
     * Factory class to create a new {@code NetworkEventListener} instance for every OkHttp {@code Call} request
     * generated.
     */
    public static class Factory<T> implements EventListener.Factory {
        private final Request<T> mRequest;
        private final long mCallStartMillis;

        /**
         * Creates a new {@code NetworkEventListener.Factory} instance.
         *
         * @param request the Bolt request for which the Call is being generated. Required.
         */
        public Factory(
                @Nonnull final Request<T> request,
                @Nonnegative long callStartMillis) {
            // The request is not null-checked here. The listener constructor rejects null when
            // OkHttp calls create.
            mRequest = request;
            mCallStartMillis = callStartMillis;
        }

        /**
         * Creates a new {@code NetworkEventListener} instance.
         * Invoked by OkHttp when a {@code Call} is created.
         *
         * @param ignored ignored.
         */
        @Nonnull
        @Override
        public EventListener create(@Nonnull final Call ignored) {
            // A fresh listener per Call keeps its start marks separate from those of other calls.
            return new NetworkEventListener<>(mRequest, mCallStartMillis);
        }
    }
}
