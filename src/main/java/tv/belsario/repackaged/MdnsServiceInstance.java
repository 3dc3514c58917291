package tv.belsario.repackaged;

/**
 * A service instance found over mDNS. NsdServiceParser fills the common fields from the resolved
 * service and its subclasses fill the rest from the TXT records.
 */
public class MdnsServiceInstance extends ServiceInstance {
}
