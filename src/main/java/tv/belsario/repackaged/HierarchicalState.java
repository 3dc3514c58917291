/*
 * Base for states arranged in a tree, where each state keeps its parent, an optional child, its
 * depth and an id shared with its root. Finishing or failing runs the matching do-hook; if that
 * hook succeeds, the child reference is cleared and the parent is resumed. Stopping stops the
 * child first and then this state.
 */
package tv.belsario.repackaged;

import java.util.Locale;

public abstract class HierarchicalState extends DismissibleCardFragment {
    /**
     * Incremented only when a root state is built. Children copy their parent's id, so the first
     * root, its child and its grandchild all have id 1, at depths 1, 2 and 3.
     */
    private static int nextId = 0;
    protected HierarchicalState childStateManager;
    private int depth;
    private int id;
    protected HierarchicalState parent;

    public HierarchicalState(HierarchicalState hierarchicalState) {
        this.parent = hierarchicalState;
        HierarchicalState parentState = this.parent;
        int i = 0;
        if (parentState == null) {
            this.depth = 1;
            nextId++;
            i = nextId;
        } else {
            this.depth = parentState.depth + 1;
            i = this.parent.id;
        }
        this.id = i;
    }

    public HierarchicalState getChildStateManager() {
        return this.childStateManager;
    }

    public HierarchicalState getRoot() {
        HierarchicalState hierarchicalState = this.parent;
        return hierarchicalState == null ? this : hierarchicalState.getRoot();
    }

    @Override
    public String getStateNameString() {
        // The depth sets the width of the indent. For example, id 1 at depth 2 pads " " to width 6
        // and gives "[1]" followed by six spaces and then the name, with single spaces between the
        // parts.
        return String.format(Locale.US, "[%d] %s %s", new Object[]{Integer.valueOf(this.id), String.format("%" + (this.depth * 3) + "s", new Object[]{" "}), super.getStateNameString()});
    }

    @Override
    public boolean onFailure() {
        // When doFail returns false, the child is kept and the parent is not resumed.
        if (!doFail()) {
            return false;
        }
        this.childStateManager = null;
        HierarchicalState hierarchicalState = this.parent;
        if (hierarchicalState != null) {
            hierarchicalState.resume();
        }
        return true;
    }

    @Override
    public boolean onFinish() {
        return onFinish(null);
    }

    public boolean onFinish(HierarchicalState hierarchicalState) {
        if (!doFinish()) {
            return false;
        }
        this.childStateManager = null;
        HierarchicalState parentState = this.parent;
        if (parentState != null) {
            // The state passed to onFinish is forwarded to the parent's resume, which returns the
            // result of doResume.
            parentState.resume(hierarchicalState);
        }
        return true;
    }

    @Override
    public boolean resume() {
        return resume(null);
    }

    public boolean resume(HierarchicalState hierarchicalState) {
        if (!doResume()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean start() {
        return start(null);
    }

    public boolean start(HierarchicalState hierarchicalState) {
        if (!doStart()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean stop() {
        HierarchicalState hierarchicalState = this.childStateManager;
        if (hierarchicalState != null) {
            // The child's stop result is ignored; only this state's doStop decides the return
            // value.
            hierarchicalState.stop();
        }
        return doStop();
    }
}
