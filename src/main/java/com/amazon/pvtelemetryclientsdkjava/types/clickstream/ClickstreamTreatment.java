/*
 * Pair of a weblab name and a treatment name held in final fields; ClickstreamEvent writes a list
 * of these as its "weblabs" body entry.
 */
package com.amazon.pvtelemetryclientsdkjava.types.clickstream;

public class ClickstreamTreatment {
    private final String weblabName;
    private final String treatmentName;

    // Default constructor
    public ClickstreamTreatment() {
        // Leaves both names null, and the class has no setters.
        this.weblabName = null;
        this.treatmentName = null;
    }

    // Parameterized constructor
    public ClickstreamTreatment(String weblabName, String treatmentName) {
        this.weblabName = weblabName;
        this.treatmentName = treatmentName;
    }

    public String getWeblabName() {
        return weblabName;
    }

    public String getTreatmentName() {
        return treatmentName;
    }
}
