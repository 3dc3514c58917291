/*
 * Declares what a log marker offers: a name, child markers added with addChild and walked with
 * iterator, and checks against topics and other markers.
 */
package tv.belsario.repackaged;

import java.io.Serializable;
import java.util.Iterator;

/**
 * A named marker for log calls; a marker can hold child markers (see BasicMarker).
 */
public interface Marker extends Serializable {
	
	/**
	 * Constants declared in an interface are implicitly public, static and final, so every
	 * implementation shares these wildcard tokens.
	 */
	public final String MULTI_LEVEL_WILDCARD = "*";
	/**
	 * Being interface constants, both tokens are compile-time strings shared by every
	 * implementation: "*" for multiple levels and "+" for a single level.
	 */
	public final String SINGLE_LEVEL_WILDCARD = "+";
	
	public String getName();
	
	public boolean isEmpty();
	
	public boolean contains(String topic);
	
	public void addChild(Marker node);
	
	public boolean matches(Marker node);
	
	public boolean isWildcard();
	
	public boolean overlaps(Marker node);
	
	/**
	 * equals and hashCode are declared again from Object; implementations must keep the two
	 * consistent wherever markers are compared or hashed.
	 */
	public boolean equals(Object other); 
	
	public int hashCode();
	
	public Iterator<Marker> iterator();
}
