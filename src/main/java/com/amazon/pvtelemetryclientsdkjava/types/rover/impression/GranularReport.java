/*
 * Reports a single impression step such as Loaded or Visible; getType returns Granular, written
 * under "_type" by the ImpressionReport parent.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.impression;

/**
 * Granular impression report.
 * Reports individual impression steps.
 */
public class GranularReport extends ImpressionReport {
    private final ImpressionStep step;
    
    /**
     * Leaves the step null.
     */
    public GranularReport() {
        super();
        this.step = null;
    }
    
    public GranularReport(ImpressionStep step) {
        this.step = step;
    }
    
    @Override
    public ReportType getType() {
        return ReportType.Granular;
    }
    
    public ImpressionStep getStep() {
        return step;
    }
}
