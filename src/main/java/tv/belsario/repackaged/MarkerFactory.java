/*
 * Static front for markers. When the class loads, it binds an IMarkerFactory from
 * StaticMarkerBinder, or uses a MarkerRegistry when the binder class cannot be found, and every
 * static method forwards to that single factory. Binding happens only once, so the factory chosen
 * then serves for as long as the class stays loaded.
 */
package tv.belsario.repackaged;

import org.slf4j.impl.StaticMarkerBinder;

public class MarkerFactory {

    static IMarkerFactory markerFactory;

    private MarkerFactory() {
    }

    static {
        // Binding runs once, when the class loads. If the binder class is missing, a
        // MarkerRegistry is used instead.
        try {
            markerFactory = bindMarkerFactory();
        } catch (NoClassDefFoundError ncde) {
            markerFactory = new MarkerRegistry();
        } catch (Exception e) {
            // Any other exception is reported, and class loading still completes.
            ErrorReporter.report("Unexpected failure while binding MarkerFactory", e);
        }
    }

    /**
     * Tries the singleton accessor first and uses the static field only if that method is absent.
     */
    private static IMarkerFactory bindMarkerFactory()
            throws NoClassDefFoundError {
        try {
            // When the binder lacks getSingleton, the call fails at link time with
            // NoSuchMethodError, which leads to the field fallback.
            return StaticMarkerBinder.getSingleton().getMarkerFactory();
        } catch (NoSuchMethodError nsme) {
            // older binders only expose the SINGLETON field
            return StaticMarkerBinder.SINGLETON.getMarkerFactory();
        }
    }

    public static Marker getDetachedMarker(String name) {
        return markerFactory.getDetachedMarker(name);
    }

    public static IMarkerFactory getMarkerFactory() {
        return markerFactory;
    }

    public static Marker getMarker(String name) {
        return markerFactory.getMarker(name);
    }
}
