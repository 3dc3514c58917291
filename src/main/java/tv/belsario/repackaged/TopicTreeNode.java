package tv.belsario.repackaged;

import java.io.Serializable;
import java.util.Iterator;

/**
 * A TopicTreeNode represents a node in the topic tree
 */
public interface TopicTreeNode extends Serializable {
	
	/**
	 * Constants declared in an interface are implicitly public, static and final, so every
	 * implementation shares these wildcard tokens.
	 */
	public final String MULTI_LEVEL_WILDCARD = "*";
	public final String SINGLE_LEVEL_WILDCARD = "+";
	
	public String getName();
	
	public boolean isEmpty();
	
	public boolean contains(String topic);
	
	public void addChild(TopicTreeNode node);
	
	public boolean matches(TopicTreeNode node);
	
	public boolean isWildcard();
	
	public boolean overlaps(TopicTreeNode node);
	
	public boolean equals(Object other); 
	
	public int hashCode();
	
	public Iterator<TopicTreeNode> iterator();
}
