package com.amazon.pvsonaractionservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * 
 *         The criteria in which we decide to apply the test. Event based: There
 *         are specific events that will result in client applying the test
 *         Metric based: Individual/aggregated metric values in client telemetry
 *         for each test must satisfy the condition of metric based trigger
 *         conditions defined within the trigger campaign of next tests.
 *         Schedule Based: The trigger campaigns are scheduled to start and/or
 *         end on a given date and time.
 */
public enum TriggerCriteria implements NamedEnum
{
    /**
     * There are specific events that will result in client applying the test
     */
    EVENT_BASED_TRIGGER("eventBasedTrigger"),

    /**
     * Individual/aggregated metric values in client telemetry for each test
     * must satisfy the condition of metric based trigger conditions defined
     * within the trigger campaign of next tests.
     */
    METRIC_BASED_TRIGGER("metricBasedTrigger"),

    /**
     * The trigger campaigns are scheduled to start and/or end on a given date
     * and time.
     */
    SCHEDULE_BASED_TRIGGER("scheduleBasedTrigger"),;
    
    /**
     * The JSON string for this constant. forValue matches it exactly.
     */
    private final String strValue;
    
    TriggerCriteria(final String strValue) {
        this.strValue = strValue;
    }
    
    @Override
    public String getValue()
    {
        return strValue;
    }

    /**
     * Maps a JSON string to a constant by exact, case-sensitive comparison. For example,
     * "metricBasedTrigger" gives METRIC_BASED_TRIGGER, while "MetricBasedTrigger" gives null.
     * Unknown strings return null rather than throwing, so callers must check for null.
     */
    public static TriggerCriteria forValue(final String value)
    {
        // A null argument throws NullPointerException here, unlike an unknown string, which
        // returns null.
        Preconditions.checkNotNull(value);
        for (TriggerCriteria possibility : TriggerCriteria.values())
        {
            if (possibility.strValue.equals(value))
            {
                return possibility;
            }
        }
        return null;
    }
};
