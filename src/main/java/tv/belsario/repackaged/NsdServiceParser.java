/*
 * Turns a discovered network service into a device object. map asks the subclass for an empty
 * device and fills the fields common to all services. It then lets the subclass read the TXT
 * attributes, skipping that step when the service has none.
 */
package tv.belsario.repackaged;

import android.net.nsd.NsdServiceInfo;

import java.nio.charset.StandardCharsets;
import java.util.Map;

abstract class NsdServiceParser<T extends ServiceInstance> implements NsdServiceMapper {

    /** Creates the device object to be filled */
    abstract T createDevice();

    /** Sets attributes on the object */
    abstract void fillAttributes(Map<String, byte[]> attributes, T device);

    /** Finds values in a mapping of key/value pair */
    protected String decodeAttribute(String key, Map<String, byte[]> attributes) {
        // A missing key makes the String constructor fail, so this returns "UNKNOWN", the same as
        // for any other error.
        try {
            return new String(attributes.get(key), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "UNKNOWN";
        }
    }

    @Override
    public T map(NsdServiceInfo serviceInfo){
        final T object = createDevice();

        fillCommon(object, serviceInfo);
        Map<String, byte[]> attributes = serviceInfo.getAttributes();
        if(attributes != null)
            fillAttributes(attributes, object);

        return object;
    }

    protected void fillCommon(ServiceInstance object, NsdServiceInfo serviceInfo) {
        // Needs a resolved service, because getHost is read without a null check. Device id,
        // friendly name and service uuid all take the service name.
        object.internalIp = serviceInfo.getHost().getHostAddress();
        object.useInternalMapId();
        object.deviceId = serviceInfo.getServiceName();
        object.friendlyName = serviceInfo.getServiceName();
        object.serviceUuid = serviceInfo.getServiceName();
    }
}
