/*
 * Holds an immutable name and value pair with an optional instance ID for QoS reporting. The
 * private constructor limits value types to String, Number and Boolean through the three factory
 * methods. equals and hashCode cover all three fields, so tags can act as set members or map keys.
 */
package com.amazon.avod.qos;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * Defines a tag in the context of QoS reporting.
 *
 * @param <T> The type of tag. Allowed values: Boolean, Number, String.
 */
public class QosReportingTag<T> {

    private final String mName;
    private final T mValue;
    private final String mInstanceId;

    /**
     * Name and value must be non-null; a null instanceId is allowed and marks the tag as not
     * instanced.
     */
    private QosReportingTag(String name, T value, String instanceId) {
        mName = Preconditions.checkNotNull(name);
        mValue = Preconditions.checkNotNull(value);
        mInstanceId = instanceId;
    }

    public static QosReportingTag<String> newStringTag(String name, String value, String instanceId) {
        return new QosReportingTag<String>(name, value, instanceId);
    }

    public static QosReportingTag<Number> newNumberTag(String name, Number value, String instanceId) {
        return new QosReportingTag<Number>(name, value, instanceId);
    }

    public static QosReportingTag<Boolean> newBooleanTag(String name, Boolean value, String instanceId) {
        return new QosReportingTag<Boolean>(name, value, instanceId);
    }

    public String getName() {
        return mName;
    }

    public boolean isInstanced() {
        return mInstanceId != null;
    }

    @Nullable
    public String getInstanceId() {
        return mInstanceId;
    }

    public T getValue() {
        return mValue;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof QosReportingTag<?>) {
            final QosReportingTag<?> other = (QosReportingTag<?>) o;
            // Values compare with their own equals, so a Number tag holding Integer 5 is unequal
            // to one holding Long 5, even with the same name and instance ID.
            return Objects.equal(mValue, other.mValue) &&
                    Objects.equal(mName, other.mName) &&
                    Objects.equal(mInstanceId, other.mInstanceId);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mName, mValue, mInstanceId);
    }
}
