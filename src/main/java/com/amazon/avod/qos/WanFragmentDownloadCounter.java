/*
 * Counts downloaded fragments, in total and over WAN, for a summary note.
 */
package com.amazon.avod.qos;

import java.util.Locale;

public class WanFragmentDownloadCounter {
    private int mFragmentsDownloadedOnWan = 0;
    private int mFragmentsDownloadedTotal = 0;

    public String getNotes() {
        // Example: 3 WAN fragments out of 10 give "Downloaded 3 out of 10 fragments over WAN";
        // with no WAN fragments the note is null.
        if (mFragmentsDownloadedOnWan == 0) {
            return null;
        }

        return String.format(Locale.US, 
            "Downloaded %s out of %s fragments over WAN", 
            mFragmentsDownloadedOnWan, 
            mFragmentsDownloadedTotal);
    }

    public void onFragmentDownloaded(final boolean usedWan) {
        if (usedWan) {
            mFragmentsDownloadedOnWan++;
        }
        mFragmentsDownloadedTotal++;
    }
}
