package com.amazon.avod.qos.internal.event;

import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventPersistance;
import com.amazon.avod.events.EventPolicy;
import com.amazon.avod.qos.internal.QOSEventConfig;
import com.amazon.avod.util.JSONUtils;

import java.util.Map;

import javax.annotation.Nonnull;

/** 
 * A QOS event that is sent on its own, without batching. Its JSON body is sent as form encoded data.
 */
public class QOSImmediateEvent extends QOSBaseEvent {

    /**
     * Create a QOS Event.
     *
     * @param data The data for this event.
     * @param eventPolicy The policy for this event.
     * @param eventConfig The config for this event.
     */
    public QOSImmediateEvent(@Nonnull final EventData data, @Nonnull final EventPolicy eventPolicy,
                             @Nonnull final QOSEventConfig eventConfig) {
        super(data, eventPolicy, eventConfig);
    }

    @Nonnull
    @Override
    protected Map<String, String> getFormParams(@Nonnull final EventPersistance eventPersistance) {
        // The JSON body is flattened into form fields; the base class then adds "version" and
        // "clientTime", replacing any body keys with those names.
        final String body = getBody();
        return JSONUtils.transformStringBodyToHash(body);
    }
}
