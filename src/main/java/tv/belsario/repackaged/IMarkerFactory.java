package tv.belsario.repackaged;

public interface IMarkerFactory {

	/**
	 * Two boolean checks and two Marker lookups, each keyed by a name.
	 */
	public boolean a(String name);

	public Marker b(String name);

	public boolean c(String name);

	public Marker d(String name);

}
