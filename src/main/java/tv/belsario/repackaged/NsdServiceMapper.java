package tv.belsario.repackaged;

import android.net.nsd.NsdServiceInfo;

public interface NsdServiceMapper<T extends SsdpInstance> {
    /**
     * Converts an Android NsdServiceInfo into T, an SsdpInstance subtype.
     */
    T map(NsdServiceInfo serviceInfo);
}
