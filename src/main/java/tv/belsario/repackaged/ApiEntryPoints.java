/*
 * Turns each public start call into the same three effects. It records the entry point, and any
 * request or options, in its ConnectionSession. It registers itself with the UiConfigRegistry
 * layout holder as the last entry-point manager. It hands a non-null activity to the registry
 * defaults. The sign-in and resume hooks repeat the activity and manager registration without
 * touching the session.
 */
package tv.belsario.repackaged;

import android.app.Activity;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.utils.Logger;

/**
 * Root workflow of the SDK's UI: one instance per entry point (cast icon, cast bar, smart play,
 * smart help, deep link). The layout holder creates the configured subclass
 * (NavigationWorkflow or LaunchWorkflow); each start method records the entry point in the
 * workflow's session before the subclass starts its first child state.
 */
public abstract class ApiEntryPoints extends ChildStateHandler {

    /**
     * The SDK entry points that can start a workflow.
     */
    public enum EntryPoint {
        UNKNOWN,
        CAST_ICON,
        CAST_BAR,
        SMART_PLAY,
        SMART_HELP,
        DEEP_LINK
    }

    /**
     * Made together with the workflow and never replaced, so a request or options from an earlier
     * start stay until they are overwritten.
     */
    protected final ConnectionSession session = new ConnectionSession();

    public ApiEntryPoints(HierarchicalState parent) {
        super(parent);
    }

    public ConnectionSession getSession() {
        return session;
    }

    public EntryPoint getEntryPoint() {
        // The entry point is stored as the session's state, so it reads whatever the last start
        // method recorded.
        return session.getState();
    }

    private void enter(EntryPoint entryPoint, Activity activity) {
        // The state is written before the layout holder is pointed at this workflow.
        session.setState(entryPoint);
        UiConfigRegistry.getLayoutHolder().setLastEntryPointManager(this);
        // A null activity keeps whatever activity the defaults already hold.
        if (activity != null) {
            UiConfigRegistry.getDefaults().setActivity(activity);
        }
    }

    public void startCastIcon(Activity activity) {
        enter(EntryPoint.CAST_ICON, activity);
    }

    public void startCastBar(Activity activity) {
        enter(EntryPoint.CAST_BAR, activity);
    }

    public void startSmartPlay(Activity activity, BelsarioRequest request, SmartPlayOptions options) {
        // The request is set even when it is null. Options are set only when non-null, so a null
        // argument keeps the session's earlier play options.
        session.setRequest(request);
        if (options != null) {
            session.setPlayOptions(options);
        }
        enter(EntryPoint.SMART_PLAY, activity);
    }

    public void startSmartHelp(SmartHelpOptions options, Activity activity) {
        // Unlike play options, help options are written even when they are null.
        session.setHelpOptions(options);
        enter(EntryPoint.SMART_HELP, activity);
    }

    public void startDeepLink(String deepLink, Activity activity) {
        enter(EntryPoint.DEEP_LINK, activity);
    }

    /**
     * Continues the workflow once the host app reports a completed sign-in.
     */
    public void onUserAuthCompleted(Activity activity) {
        // Does the same registration as enter but leaves the session's entry point unchanged.
        UiConfigRegistry.getLayoutHolder().setLastEntryPointManager(this);
        if (activity != null) {
            UiConfigRegistry.getDefaults().setActivity(activity);
        }
    }

    /**
     * Points the UI at the host activity that has come back to the foreground.
     */
    public void onActivityResumed(Activity activity) {
        if (activity != null) {
            UiConfigRegistry.getDefaults().setActivity(activity);
        }
    }

    /**
     * Gives up a workflow that could not start (no config or no video for a deep link): the
     * SDK's cards are closed.
     */
    protected void abortNavigation() {
        Logger.d(logTag, "Aborting navigation");
        // Only the cards are closed; the session keeps the entry point and options already
        // recorded.
        UiConfigRegistry.getDefaults().dismissAllCards();
    }

    /**
     * Called when the user picks another screen device while the workflow runs.
     */
    public void onDeviceSelected(ScreenDevice device) {
        Logger.d(logTag, "Device selected: " + device);
    }
}
