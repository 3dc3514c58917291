package tv.belsario.repackaged;

public interface IMarkerFactory {

	/**
	 * Two boolean checks and two marker (TopicTreeNode) lookups, each keyed by a name.
	 */
	public boolean detachMarker(String name);

	public TopicTreeNode getMarker(String name);

	public boolean exists(String name);

	public TopicTreeNode getDetachedMarker(String name);

}
