/*
 * Holds the mutable state of one connection session: the current request, the entry point state,
 * play and help options, the home flow state and a list of registered FlowStage callbacks. It is
 * made only of plain getters and setters with no checks or synchronization, so the request reads
 * as null until setRequest runs.
 */
package tv.belsario.repackaged;

import java.util.ArrayList;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.homeos.flows.HomeFlowState;

public class ConnectionSession {

    private BelsarioRequest request;

    private ApiEntryPoints.EntryPoint state = ApiEntryPoints.EntryPoint.UNKNOWN;

    private SmartPlayOptions playOptions = new SmartPlayOptions();
    /**
     * Play options start as a fresh default object, but help options start null, so getHelpOptions
     * returns null until setHelpOptions is called.
     */
    private SmartHelpOptions helpOptions = null;

    /**
     * Created once with the session and never replaced, so getEventDispatcher returns this same
     * instance every time.
     */
    private final DeviceAutoSelector eventDispatcher = new DeviceAutoSelector();

    private HomeFlowState flowState = HomeFlowState.DEFAULT;

    private ArrayList<FlowStage> callbacks = new ArrayList<FlowStage>();

    //
    // Setters
    //

    public DeviceAutoSelector getEventDispatcher() {
        return eventDispatcher;
    }

    public void setHelpOptions(SmartHelpOptions helpOptions) { this.helpOptions = helpOptions; }
    public void setPlayOptions(SmartPlayOptions playOptions) {
        this.playOptions = playOptions;
    }
    public void setRequest(BelsarioRequest request) {
        this.request = request;
    }
    public void setFlowState(HomeFlowState flowState) { this.flowState = flowState; }

    /**
     * Sets the entry point state.
     * @param state the new entry point state.
     */
    public void setState(ApiEntryPoints.EntryPoint state) {
        this.state = state;
    }

    /**
     * Duplicates are not filtered, so adding one callback twice stores it twice.
     */
    public void addCallback(FlowStage callback) {
        this.callbacks.add(callback);
    }

    //
    // Getters
    //

    public ApiEntryPoints.EntryPoint getState() {
        return state;
    }

    /**
     * Return true if the callback is registered.
     * @param callback to check
     */
    public boolean hasCallback(FlowStage callback) {
        // Uses the list's equals check, so the match follows FlowStage equality rather than only
        // identity.
        return callbacks.contains(callback);
    }

    public SmartHelpOptions getHelpOptions() {
        return helpOptions;
    }

    public SmartPlayOptions getPlayOptions() {
        return playOptions;
    }

    public BelsarioRequest getRequest() {
        return request;
    }

    public HomeFlowState getFlowState() {
        return flowState;
    }

}
