/*
 * Keys the DiscoveryManager scanner map, with one scanner per type.
 */
package tv.belsario.repackaged;

public enum ScannerType {

	SSDP,
	GCAST,
	MDNS,
	MSF,
	WPLAY,
	TEST,
	ANY
}
