package com.amazon.avod.fsm.internal;

import com.amazon.avod.fsm.State;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * Stores all of the states for a machine in a hierarchy structure so that state transitions
 * can be modeled.
 *
 * @param <S> Type of the state used to state a state.
 * @param <T> Type of {@link Trigger} used to transition between states.
 */
public class StateModel<S, T> {

    /**
     * Allows for easy mapping to querying a state for the corresponding node.
     */
    private final Map<State<S, T>, Node> mStateMap;

    /**
     * Root node of the tree
     */
    private final Node mRoot;

    /**
     * Allocates the state model.
     */
    public StateModel() {
        // Keys use the State implementation's equals and hashCode.
        this.mStateMap = Maps.newHashMap();
        // The root has no state and no parent. States added without a parent hang directly under
        // it, and it never appears in ancestor lists.
        this.mRoot = new Node(null, null);
    }

    /**
     * Adds a state to the model.
     */
    public void addState(final State<S, T> state) {
        this.addState(this.mRoot, state);
    }

    /**
     * Adds a state to the model.
     */
    public void addState(final State<S, T> parentState, final State<S, T> state) {
        Preconditions.checkNotNull(parentState);
        // Parents must be declared before their children, so the tree is built top down.
        Preconditions.checkState(this.mStateMap.containsKey(parentState),
                "Parent state %s was not declared.", parentState);
        this.addState(this.mStateMap.get(parentState), state);
    }

    /**
     * Queries for the common parent between the two states provided.
     *
     * @return The common parent of the two states, <i>null</i> if the states have no common parent.
     */
    public State<S, T> getCommonParent(final State<S, T> state1, final State<S, T> state2) {
        Preconditions.checkNotNull(state1);
        Preconditions.checkNotNull(state2);
        Preconditions.checkState(this.mStateMap.containsKey(state1),
                "State %s was never declared.", state1);
        Preconditions.checkState(this.mStateMap.containsKey(state2),
                "State %s was never declared.", state2);
        // The root's state is null, so two states that share only the root yield null.
        return this.getCommonParent(this.mStateMap.get(state1), this.mStateMap.get(state2)).getState();
    }

    /**
     * Queries for the ancestor states in the model given by the state.
     *
     * @return The state's parent and all of its parent states, all the way up to the root state, in
     * the list.
     */
    public List<State<S, T>> getAncestors(final State<S, T> state) {
        return this.getAncestors(state, this.mRoot);
    }

    /**
     * Queries for the ancestor states up to a specified state in the model given by the state.
     *
     * @return The state's parent and all of its parent states, all the way up to, but not including
     * the {@code upToState} state.
     */
    public List<State<S, T>> getAncestors(final State<S, T> state, final State<S, T> upToState) {
        Preconditions.checkNotNull(upToState);
        Preconditions.checkState(this.mStateMap.containsKey(upToState),
                "State %s was never declared.", upToState);
        // upToState must be the state itself or one of its ancestors. Passing the state itself
        // yields an empty list.
        return this.getAncestors(state, this.mStateMap.get(upToState));
    }

    /**
     * Queries for the path to transition both exitStates and enterStates.
     *
     * @param currentState Current state of the transitioner.
     * @param nextState The state to set.
     */
    public void getTransitionPath(final State<S, T> currentState, final State<S, T> nextState,
            final List<State<S, T>> exitStates, final List<State<S, T>> enterStates)
            throws NullPointerException {
        Preconditions.checkNotNull(exitStates);
        Preconditions.checkNotNull(enterStates);

        // Examples below use A containing B containing C, with D a second child of A. Starting at
        // C enters [A, B, C].
        if (currentState == null) {
            Preconditions.checkNotNull(nextState);
            // No current state. Enter each parent down to next state.
            enterStates.addAll(Lists.reverse(this.getAncestors(nextState)));
            enterStates.add(nextState);
        } else if (nextState == null) {
            Preconditions.checkNotNull(currentState);
            List<State<S, T>> currentAncestors = this.getAncestors(currentState);
            // Shutting down from C exits [C, B, A].
            exitStates.add(currentState);
            // Exit every parent of the current state.
            exitStates.addAll(currentAncestors);
        } else {
            // Determine ancestors (excluding root)
            List<State<S, T>> nextStateAncestors = this.getAncestors(nextState);
            List<State<S, T>> currentStateAncestors = this.getAncestors(currentState);
            // The next state is an ancestor. C to A exits [C, B, A] and then enters [A], so A is
            // left and re-entered.
            if (currentStateAncestors.contains(nextState)) {
                // Exit up to and including next state, then enter next state again
                exitStates.add(currentState);
                exitStates.addAll(this.getAncestors(currentState, nextState));
                exitStates.add(nextState);
                enterStates.add(nextState);
            } else if (nextStateAncestors.contains(currentState)) {
                // Need to enter next state without exiting current state
                enterStates.addAll(Lists.reverse(this.getAncestors(nextState, currentState)));
                // The next state is a descendant. A to C enters [B, C] and exits nothing.
                enterStates.add(nextState);
            } else {
                // Now check for common parent.
                State<S, T> commonParent = this.getCommonParent(nextState, currentState);
                // Siblings: C to D has common parent A, so it exits [C, B] and enters [D]. A
                // transition from a state to itself also lands here, because the common parent of
                // a state with itself is that state: exit [C], enter [C].
                if (commonParent != null) {
                    exitStates.add(currentState);
                    exitStates.addAll(this.getAncestors(currentState, commonParent));
                    enterStates.addAll(Lists.reverse(this.getAncestors(nextState, commonParent)));
                    enterStates.add(nextState);
                } else {
                    // No common parent.
                    exitStates.add(currentState);
                    // Only the root is shared, so the current state's whole chain is exited and
                    // the next state's whole chain is entered.
                    exitStates.addAll(this.getAncestors(currentState));
                    enterStates.addAll(Lists.reverse(this.getAncestors(nextState)));
                    enterStates.add(nextState);
                }
            }
        }
    }

    /**
     * Collects each parent's state, innermost first, stopping below stopNode. stopNode must lie on
     * the state's path to the root. For example, getAncestors(C, root) is [B, A] and
     * getAncestors(C, node of A) is [B].
     */
    private List<State<S, T>> getAncestors(final State<S, T>state, final Node stopNode) {
        Preconditions.checkNotNull(state);
        Preconditions.checkState(this.mStateMap.containsKey(state),
                "State %s was never declared.", state);
        List<State<S, T>> ancestors = Lists.newLinkedList();
        Node currentNode = this.mStateMap.get(state);
        while (currentNode != stopNode && currentNode.getParent() != stopNode) {
            ancestors.add(currentNode.getParent().getState());
            currentNode = currentNode.getParent();
        }
        return ancestors;
    }

    /**
     * Lifts the deeper node until both depths match, then moves both up in step. It returns the
     * first node they share, or the root if they only meet there. C (depth 3) and D (depth 2): C
     * lifts to B, then B and D both step to A.
     */
    private Node getCommonParent(final Node node1, final Node node2) {
        int length1 = this.getLengthToRoot(node1);
        int length2 = this.getLengthToRoot(node2);
        Node pointer1 = node1;
        Node pointer2 = node2;
        while (length1 > length2) {
            pointer1 = pointer1.getParent();
            --length1;
        }
        while (length2 > length1) {
            pointer2 = pointer2.getParent();
            --length2;
        }
        // Both lengths to root will be same from this point.
        Node lastPointer = this.mRoot;
        while (pointer1 != this.mRoot && pointer2 != this.mRoot) {
            // This is checked before stepping, so a node paired with itself returns itself.
            if (pointer1 == pointer2) {
                return pointer1;
            }
            pointer1 = pointer1.getParent();
            pointer2 = pointer2.getParent();
        }
        // Could not find common parent. Just return the root.
        return lastPointer;
    }

    /**
     * Counts the steps up to the root: a top-level state gives 1, the root 0.
     */
    private int getLengthToRoot(final Node node) {
        int length = 0;
        Node pointer = node;
        while (pointer != this.mRoot) {
            pointer = pointer.getParent();
            ++length;
        }
        return length;
    }

    private void addState(final Node parent, final State<S, T> state) {
        Preconditions.checkNotNull(state);
        // Re-declaring a state, even under another parent, throws. Each state therefore has
        // exactly one node and one parent.
        Preconditions.checkState(!this.mStateMap.containsKey(state),
                "State %s was already declared.", state);

        Node node = new Node(state, parent);
        this.mStateMap.put(state, node);
        parent.addChild(node);
    }

    private class Node {

        private final List<Node> mChildren;
        private final State<S, T> mState;
        private final Node mParent;

        public Node(final State<S, T> state, final Node parent) {
            this.mState = state;
            this.mParent = parent;
            this.mChildren = Lists.newLinkedList();
        }

        public State<S, T> getState() {
            return this.mState;
        }

        public Node getParent() {
            return this.mParent;
        }

        public void addChild(final Node node) {
            this.mChildren.add(node);
        }
    }
}
