/*
 * Lists the two device orientations, each with the short string sent in clickstream data.
 */
package com.amazon.avod.clickstream;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public enum DeviceOrientation implements ClickstreamParam {
    HORIZONTAL("Horiz"),
    VERTICAL("Vert");

    private final String mReportableString;

    private DeviceOrientation(@Nonnull final String reportableString)  {
        // Runs when the enum is initialised. "Horiz" (5 chars) and "Vert" (4) fit the limit of 5;
        // a longer string would make class initialisation fail.
        Preconditions.checkArgument(reportableString.length() <= ClickstreamConstants.LengthLimits.DEVICE_ORIENTATION,
                "DeviceOrientation length limit exceeded.");
        mReportableString = reportableString;
    }

    @Override
    public String getReportableString() {
        return mReportableString;
    }
}
