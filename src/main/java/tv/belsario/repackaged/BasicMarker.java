/*
 * Builds a tree of named markers and answers name queries on it. contains searches the node's own
 * name and then its subtree. addChild uses contains to keep cycles and repeated names out, and
 * matches and overlaps compare nodes by name, with wildcards matching anything. Children live in a
 * copy-on-write list, so a caller can iterate over them while other code adds children, without a
 * ConcurrentModificationException.
 */
package tv.belsario.repackaged;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named marker, as handed out by MarkerRegistry. Children are kept in insertion
 * order; a name of "*" or "+" makes the node a wildcard.
 */
public class BasicMarker implements Marker {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final List<Marker> children = new CopyOnWriteArrayList<Marker>();

    BasicMarker(String name) {
        if (name == null) {
            throw new IllegalArgumentException("A marker name cannot be null");
        }
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isEmpty() {
        return children.isEmpty();
    }

    /**
     * True when this node or any node below it has the given name.
     */
    @Override
    public boolean contains(String topic) {
        if (topic == null) {
            return false;
        }
        // The search is depth-first and stops at the first node whose name equals the topic.
        if (name.equals(topic)) {
            return true;
        }
        for (Marker child : children) {
            if (child.contains(topic)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a child once; adding this node itself or a node that already contains it is refused,
     * so the tree stays free of cycles.
     */
    @Override
    public void addChild(Marker node) {
        if (node == null) {
            throw new IllegalArgumentException("A null child cannot be added to a marker");
        }
        // Both checks go by name: contains compares names, and children.contains uses equals,
        // which compares names only. So if B already has a child named like A, adding B to A is
        // refused, and so is a second child called "x".
        if (node.contains(name) || children.contains(node)) {
            return;
        }
        children.add(node);
    }

    @Override
    public boolean isWildcard() {
        return MULTI_LEVEL_WILDCARD.equals(name) || SINGLE_LEVEL_WILDCARD.equals(name);
    }

    /**
     * A wildcard matches any node; otherwise the names must be equal.
     */
    @Override
    public boolean matches(Marker node) {
        if (node == null) {
            return false;
        }
        // Only this node's wildcard status counts here. overlaps checks both directions, so "*"
        // against "x" is true either way round.
        return isWildcard() || name.equals(node.getName());
    }

    /**
     * True when either node matches the other, or when a child of this node overlaps it.
     */
    @Override
    public boolean overlaps(Marker node) {
        if (node == null) {
            return false;
        }
        // Only this node's subtree is walked. Children of the node being compared are never
        // visited, except through its own matches.
        if (matches(node) || node.matches(this)) {
            return true;
        }
        for (Marker child : children) {
            if (child.overlaps(node)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Iterator<Marker> iterator() {
        return children.iterator();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Marker)) {
            return false;
        }
        // Equality looks at the name alone, whatever the children are, so two markers named "a"
        // with different children are equal. hashCode follows the same rule.
        return name.equals(((Marker) other).getName());
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        // Only one level is listed. A node "a" with children "b" and "c" prints "a [ b, c ]", even
        // if b has children of its own.
        if (children.isEmpty()) {
            return name;
        }
        StringBuilder sb = new StringBuilder(name).append(" [ ");
        Iterator<Marker> it = children.iterator();
        while (it.hasNext()) {
            sb.append(it.next().getName());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.append(" ]").toString();
    }
}
