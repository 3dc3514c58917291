/*
 * Keeps a tree of long allocation handles reached by paths of int ids, starting from a root node.
 * Each node holds one handle and a lazily created map of children. put creates any missing nodes
 * along a path and sets the handle at its end. get, contains and getChildren walk the same path
 * without changing anything. remove detaches the node at a path and passes every valid handle in
 * its subtree to a callback. A handle of 0 means the node holds no allocation.
 */
package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Queues;

import java.util.Collection;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility class to store allocation handles in a tree keyed by id paths, so that
 * allocations under a path can be looked up and removed together.
 */
public class AllocationInfo {
    
    /**
     * Root of the tree, never replaced; its own handle is set only by a put with no ids.
     */
    private final AllocationNode mAllocations = new AllocationNode();
    
    public interface RemoveRunnable { 
        /**
         * Receives each valid handle found in a removed subtree, one call per handle.
         */
        void run(long handle);
    }
    
    /**
     * Intermediate nodes created by put keep this value. get returns it both for such nodes and
     * for paths that do not exist, so the two cases cannot be told apart.
     */
    public static final long INVALID_HANDLE = 0;
    
    public void clear() {
        // Only the root's children are dropped. No RemoveRunnable runs, so their handles are
        // passed nowhere, and the root's own handle stays.
        mAllocations.clear();
    }
    
    public void remove(@Nonnull final RemoveRunnable removeRunnable, @Nonnull final int... allocIds) {
        Preconditions.checkNotNull(removeRunnable, "removeRunnable");
        Preconditions.checkNotNull(allocIds);
        
        // Follow list until we hit removal point, tracking the parent of the node to remove
        AllocationNode parentFragToRemove = mAllocations;
        AllocationNode curNode = mAllocations;
        int last = 0;
        // If any id on the path is missing, the method returns before changing the tree or calling
        // the callback.
        for (int cur : allocIds) {
            last = cur;
            AllocationNode node = curNode.get(cur);
            if (node == null) {
                return;
            } else {
                parentFragToRemove = curNode;
                curNode = node;
            }
        }

        // Now search entire tree from here, removing and deallocating all applicable items
        final Queue<AllocationNode> pendingNodes = Queues.newLinkedBlockingQueue();
        // The node is detached before any callback runs, so the callbacks see a tree without it.
        // Example: after put(h1, 1, 2) and put(h2, 1, 2, 3), remove(cb, 1, 2) calls cb with h1
        // then h2, while contains(1) stays true.
        AllocationNode nodeToRemove = parentFragToRemove.remove(last);
        
        pendingNodes.add(nodeToRemove);
        // Breadth-first walk that queues each node's children before passing on its handle, so a
        // parent's handle is handled before its children's. Nodes whose handle is 0 are skipped.
        while (true) {
            AllocationNode pending = pendingNodes.poll();
            if (pending == null) {
                break;
            }
            
            // Add to list to remove
            final Collection<AllocationNode> children = pending.getChildNodes();
            if (children != null) {
                pendingNodes.addAll(children);
            }
            
            final long curHandle = pending.getHandle();
            if (curHandle != INVALID_HANDLE) {
                removeRunnable.run(curHandle);
            }
        }
    }
    
    public boolean contains(@Nonnull final int... allocIds) {
        return (getNode(allocIds) != null);
    }
    
    @Nullable
    public Set<Integer> getChildren(@Nonnull final int... allocIds) {
        final AllocationNode node = getNode(allocIds);
        // Returns the live key view of the node's child map. It is null if the node never had
        // children, and may be an empty set once its children were removed.
        return (node == null) ? null : node.getChildItems();
    }
    
    public long get(@Nonnull final int... allocIds) {
        AllocationNode allocationNode = getNode(allocIds);
        return (allocationNode == null) ? AllocationInfo.INVALID_HANDLE : allocationNode.getHandle();
    }
    
    public void put(final long allocationHandle, @Nonnull final int... allocIds) {
        Preconditions.checkNotNull(allocIds);
        
        AllocationNode curNode = mAllocations;
        for (int curId : allocIds) {
            AllocationNode nextNode = curNode.get(curId);
            if (nextNode == null) {
                // New child nodes start with handle 0, so nodes that a path only passes through
                // hold no allocation.
                nextNode = curNode.put(curId);
            } 
            curNode = nextNode;
        }
        
        // An existing handle is overwritten without any RemoveRunnable seeing the old value.
        curNode.setHandle(allocationHandle);
    }
    
    // Helper APIs
    @Nullable
    private AllocationNode getNode(@Nonnull final int... allocIds) {
        Preconditions.checkNotNull(allocIds);
        
        AllocationNode curNode = mAllocations;
        for (int curId : allocIds) {
            curNode = curNode.get(curId);
            if (curNode == null) {
                break;
            }
        }
        
        // An empty id list returns the root.
        return curNode;
    }
    
    // ---- AllocationNode class
    private static class AllocationNode {
        private long mHandle = INVALID_HANDLE;
        /**
         * Created on the first put into this node and never set back to null.
         */
        private Map<Integer, AllocationNode> mChildren;
        
        public void setHandle(final long handle) {
            mHandle = handle;
        }
        
        public long getHandle() {
            return mHandle;
        }
        
        @Nullable
        public Set<Integer> getChildItems() {
            return (mChildren == null) ? null : mChildren.keySet();
        }
        
        @Nullable
        public Collection<AllocationNode> getChildNodes() {
            return (mChildren == null) ? null : mChildren.values();
        }
        
        @Nullable
        public AllocationNode get(@Nonnull final Integer fragmentId) {
            return (mChildren == null) ? null : mChildren.get(fragmentId);
        }
        
        @Nonnull
        public AllocationNode put(@Nonnull final Integer fragmentId) {
            if (mChildren == null) {
                mChildren = Maps.newHashMap();
            }
            final AllocationNode newFragInfo = new AllocationNode();
            // Replaces any child already under this id, together with its subtree.
            // AllocationInfo.put calls this only after get found no child.
            mChildren.put(fragmentId, newFragInfo);
            
            return newFragInfo;
        }
        
        @Nullable
        public AllocationNode remove(@Nonnull final Integer fragmentId) {
            return (mChildren == null) ? null : mChildren.remove(fragmentId); 
        }
        
        public void clear() {
            if (mChildren != null) {
                mChildren.clear();
            }
        }
        
        public void logAllocationInfo() {
            StringBuilder sb = new StringBuilder();
            buildAllocationTreeString(sb, 0);
            // The whole subtree is built into one string before a single log call.
            PlayerDLog.logf(sb.toString());
        }
        
        private void buildAllocationTreeString(@Nonnull final StringBuilder sb, final int indentLevel) {
            // spaces for indentation...
            for (int i = 0; i < indentLevel; ++i) {
                sb.append("  ");
            }
            
            // Example for a root whose child 5 holds handle 9: "Node [Handle: INVALID]", then "
            // Item: 5 -> ", then "  Node [Handle: 9]". Each level adds two spaces.
            sb.append("Node [Handle: ").append((mHandle == INVALID_HANDLE) ? "INVALID" : mHandle).append("]\n");
            
            if (mChildren == null || mChildren.isEmpty()) {
                return;
            }
            
            final int childIndentLevel = indentLevel + 1;
            for (Map.Entry<Integer, AllocationNode> entry : mChildren.entrySet()) {
                
                // indent
                for (int i = 0; i < childIndentLevel; ++i) {
                    sb.append("  ");
                }
                
                sb.append("Item: ").append(entry.getKey()).append(" -> \n");
                AllocationNode curNode = entry.getValue();
                curNode.buildAllocationTreeString(sb, childIndentLevel);
            }
        }
    }
}
