package tv.belsario.repackaged;

import android.net.nsd.NsdServiceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the mDNS response into a ServiceInstance object.
 */
public class NsdDeviceResolver {

    /**
     * Maps service type to its NsdServiceMapper object. If a service type
     * is not found in this map then it means
     * we have not encountered it before and
     * we should lazily create its mapper object.
     *
     * serviceType -> NsdServiceMapper
     */
    static final Map<String, NsdServiceMapper> resolversByType = new HashMap<>();

    /**
     * Creates a new instance of appropriate @see {@link NsdServiceMapper}}
     * @param serviceType
     * @return Instance of {@link NsdServiceMapper}}, or null for an unknown service type
     */
    static NsdServiceMapper createResolver(String serviceType) {
        // Only these three service types have a mapper; any other type gives null.
        if (DiscoveryProtocol.AIRPLAY.serviceType.equals(serviceType)) {
            return new DeviceInfoExtractor();
        } else if (DiscoveryProtocol.TIVO.serviceType.equals(serviceType)) {
            return new TivoDeviceParser();
        } else if (DiscoveryProtocol.VIZIOCAST.serviceType.equals(serviceType)) {
            return new VizioServiceResolver();
        }
        return null;
    }

    /**
     * Returns null for an unknown service type. Unknown types are never cached, so createResolver
     * runs again for each of their responses.
     */
    public static ServiceInstance resolve(NsdServiceInfo serviceInfo) {
        String serviceType = serviceInfo.getServiceType();
        // Lookup and insert take the class lock separately, so two first calls for one type can
        // each create a mapper; the last one cached is kept.
        NsdServiceMapper resolver = getCachedResolver(serviceType);

        //If a mapper exists for the particular service type, return the resolved ServiceInstance
        if (resolver != null) {
            // One mapper instance is shared by every response of its service type.
            return resolver.map(serviceInfo);
        } else {
            resolver = createResolver(serviceType);

            // We'll need to add new resolver as they are encountered.
            if (resolver != null) {
                cacheResolver(serviceType, resolver);
                return resolver.map(serviceInfo);
            }

            return null;
        }
    }

    /**
     * Adds the {@link NsdServiceMapper} for the service type
     * in the {@link #resolversByType}
     *
     * @param serviceType
     * @param resolver
     */
    private static synchronized void cacheResolver(String serviceType, NsdServiceMapper resolver) {
        NsdDeviceResolver.resolversByType.put(serviceType, resolver);
    }

    /**
     * Retrieves an existing {@link NsdServiceMapper} for the service type
     * from {@link #resolversByType}
     * @param serviceType
     * @return NsdServiceMapper if already exists, else null
     */
    private static synchronized NsdServiceMapper getCachedResolver(String serviceType) {
        return resolversByType.get(serviceType);
    }

}
