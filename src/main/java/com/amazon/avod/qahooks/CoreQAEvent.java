/*
 * Each constant pairs a feature with an event name and serves as its own QA event.
 */
package com.amazon.avod.qahooks;

/**
 * {@link QALog} events for core environment settings.
 */
public enum CoreQAEvent implements QALog.QALoggableEvent {
    TOGGLE_QA_LOGGING("QA", "ToggleLogging"),
    NONE("None", "None"),
    TOGGLE_QA_HOOKS("QA", "ToggleHooks"),
    FEATURE_ACTIVATION("QAHooks", "FeatureActivation"),
    FEATURE_DEACTIVATION("QAHooks", "FeatureDeactivation");

    private final String mFeature;
    private final String mEvent;

    CoreQAEvent(final String feature, final String event) {
        mFeature = feature;
        mEvent = event;
    }

    @Override
    public String toString() {
        // Joins the two with an underscore: TOGGLE_QA_HOOKS renders as "QA_ToggleHooks", and NONE
        // as "None_None".
        return mFeature + "_" + mEvent;
    }

    @Override
    public QALog.QALoggableEvent getQAEvent() {
        return this;
    }
}
