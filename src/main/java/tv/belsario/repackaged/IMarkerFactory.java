package tv.belsario.repackaged;

public interface IMarkerFactory {

	/**
	 * Two boolean checks and two marker lookups, each keyed by a name.
	 */
	public boolean detachMarker(String name);

	public Marker getMarker(String name);

	public boolean exists(String name);

	public Marker getDetachedMarker(String name);

}
