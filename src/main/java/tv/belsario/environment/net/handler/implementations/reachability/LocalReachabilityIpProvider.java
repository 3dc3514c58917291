/*
 * Lets the host give the SDK a screen device's internal IP through a single method.
 */
package tv.belsario.environment.net.handler.implementations.reachability;

/**
 * Gives the internal IP of a screen device on the local network, used to check that the local
 * network is reachable.
 */
public interface LocalReachabilityIpProvider {

    String getInternalIp();
}
