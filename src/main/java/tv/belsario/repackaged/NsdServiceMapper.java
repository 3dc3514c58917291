package tv.belsario.repackaged;

import android.net.nsd.NsdServiceInfo;

public interface NsdServiceMapper<T extends ServiceInstance> {
    /**
     * Converts an Android NsdServiceInfo into T, an ServiceInstance subtype.
     */
    T map(NsdServiceInfo serviceInfo);
}
