/*
 * Bundles four timing figures for one impression into an immutable report whose getType returns
 * Summary, written as "_type" by the parent.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.impression;

/**
 * Summary impression report.
 * Aggregates impression timing metrics.
 */
public class SummaryReport extends ImpressionReport {
    /**
     * Primitive longs, so an absent figure reads as 0 rather than null; the class checks no unit
     * or range and passes negatives through unchanged.
     */
    private final long timeToRender;
    private final long timeToInteractive;
    private final long timeInView;
    private final long inViewStripe;
    
    /**
     * All four figures default to 0, which cannot be told apart from a measured zero.
     */
    public SummaryReport() {
        super();
        this.timeToRender = 0;
        this.timeToInteractive = 0;
        this.timeInView = 0;
        this.inViewStripe = 0;
    }
    
    /**
     * Argument order is render, interactive, in-view time, in-view stripe; swapping two of these
     * same-typed longs still compiles.
     */
    public SummaryReport(long timeToRender, long timeToInteractive, 
                        long timeInView, long inViewStripe) {
        this.timeToRender = timeToRender;
        this.timeToInteractive = timeToInteractive;
        this.timeInView = timeInView;
        this.inViewStripe = inViewStripe;
    }
    
    @Override
    public ReportType getType() {
        return ReportType.Summary;
    }
    
    public long getTimeToRender() {
        return timeToRender;
    }
    
    public long getTimeToInteractive() {
        return timeToInteractive;
    }
    
    public long getTimeInView() {
        return timeInView;
    }
    
    public long getInViewStripe() {
        return inViewStripe;
    }
}
