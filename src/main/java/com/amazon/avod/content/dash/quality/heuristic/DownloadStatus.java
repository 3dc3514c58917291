/*
 * Download outcomes with fixed integer codes 0 to 8, which getStatusCode exposes.
 * MaxDownloadStatus's code equals the number of statuses declared before it.
 */
package com.amazon.avod.content.dash.quality.heuristic;

/**
 * Status of a fragment download as reported to heuristics.
 */
public enum DownloadStatus {
    Success(0), 
    Timeout(1), 
    Failed(2), 
    NoMoreSpace(3), 
    PartSuccess(4), 
    EndOfStream(5), 
    Existing(6), 
    Cancelled(7), 
    MaxDownloadStatus(8);

    private final int mStatusCode;

    DownloadStatus(int statusCode) {
        this.mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
