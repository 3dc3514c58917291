/*
 * Builds a new map from device attribute names to case-insensitive regular expressions for a
 * device type. For the two recognized types, each pattern matches when the attribute contains a
 * given word. Any other type gets an empty map. Each call returns a fresh map, so callers may
 * change it without affecting later calls.
 */
package tv.belsario.repackaged;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceFilters {

	private ConcurrentHashMap<String, String> getFireTvFilters(DeviceType type) {
		ConcurrentHashMap<String, String> filters = new ConcurrentHashMap<String, String>();
		filters.put("manufacturer", "^(?i).*(amazon).*$");
		return filters;
	}

	private ConcurrentHashMap<String, String> getXboxFilters(DeviceType type) {
		ConcurrentHashMap<String, String> filters = new ConcurrentHashMap<String, String>();
		filters.put("manufacturer", "^(?i).*(microsoft).*$");
		filters.put("modelName", "^(?i).*(xbox one).*$");
		return filters;
	}

	public ConcurrentHashMap<String, String> getFiltersFor(DeviceType type) {
		switch (type) {
		case FIRETV:
			return this.getFireTvFilters(type);
		case XBOX_ONE:
			return this.getXboxFilters(type);
		}
		return new ConcurrentHashMap<String, String>();
	}
}
