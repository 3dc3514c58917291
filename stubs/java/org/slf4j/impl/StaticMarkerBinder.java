// Stand-in for the SLF4J marker binding that the companion SDK's relocated logger
// (tv.belsario.repackaged.MarkerFactory) binds to. slf4j-api 1.7.36 ships no org.slf4j.impl
// classes, and a served binding's getMarkerFactory() returns org.slf4j.IMarkerFactory, not the
// SDK's relocated tv.belsario.repackaged.IMarkerFactory. This binder hands out the SDK's own
// MarkerRegistry, which is what MarkerFactory falls back to when no binder is present.
package org.slf4j.impl;

import tv.belsario.repackaged.IMarkerFactory;
import tv.belsario.repackaged.MarkerRegistry;

/**
 * Unlike SLF4J's own binders, this class implements no MarkerFactoryBinder and has no
 * getMarkerFactoryClassStr().
 */
public class StaticMarkerBinder {

    public static final StaticMarkerBinder SINGLETON = new StaticMarkerBinder();

    private final IMarkerFactory markerFactory = new MarkerRegistry();

    private StaticMarkerBinder() {
    }

    public static StaticMarkerBinder getSingleton() {
        return SINGLETON;
    }

    public IMarkerFactory getMarkerFactory() {
        return markerFactory;
    }
}
