/*
 * Creates and remembers the entry-point manager that owns the UI session, resolving its concrete
 * class through a layout-configured mapper. createEntryPointManager builds the mapped class
 * reflectively and falls back to NavigationWorkflow when that fails. It stores the result as the
 * last manager, which getCurrentState and getCurrentUiState then read.
 */
package tv.belsario.repackaged;

import java.lang.reflect.InvocationTargetException;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.utils.Logger;

public class UIWorkflowManager {

    private static final String TAG = "UIWorkflowManager";

    private WorkflowClassMapper reflectionHelper;

    private ApiEntryPoints lastEntryPointManager;

    private UIWorkflowManager() {}

    private LayoutsConfig layoutsConfig;

    public UIWorkflowManager(final LayoutsConfig layoutsConfig) {
        this.layoutsConfig = layoutsConfig;
    }

    public Class resolveClass(final Class _newClass) {
        // The mapper is built from layoutsConfig on first use and reused afterwards.
        if (reflectionHelper == null) {
            reflectionHelper = new WorkflowClassMapper(layoutsConfig);
        }

        return reflectionHelper.getClassForWorkflow(_newClass);
    }

    public ApiEntryPoints createEntryPointManager() {
        Class _newClass = resolveClass(ApiEntryPoints.class);

        ApiEntryPoints entryPoints = null;
        try {
            // Needs a public no-argument constructor. Any of the four caught reflection errors
            // leaves entryPoints null, which triggers the fallback below.
            entryPoints = (ApiEntryPoints) _newClass.getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        Logger.v(TAG, "Setting LastEntryPointManager");
        if (entryPoints != null) {
            lastEntryPointManager = entryPoints;
        } else {
            Logger.e(TAG, "Error constructing EntryPointManager");
            lastEntryPointManager = new NavigationWorkflow();
        }

        return lastEntryPointManager;
    }

    public ConnectionSession getRootState(final HierarchicalState state) {
        // The state's root must be an ApiEntryPoints, or the cast throws.
        return ((ApiEntryPoints) state.getRoot()).getSession();
    }

    /**
     * Replaces the remembered manager directly, without reflection; getCurrentState then reads
     * this one.
     */
    public void setLastEntryPointManager(ApiEntryPoints epm) {
        lastEntryPointManager = epm;
    }

    public ApiEntryPoints getLastEntryPointManager() {
        return lastEntryPointManager;
    }

    /**
     * Returns UNKNOWN when no manager has been set or its session is null.
     */
    public ApiEntryPoints.EntryPoint getCurrentUiState() {
        ApiEntryPoints.EntryPoint retValue = ApiEntryPoints.EntryPoint.UNKNOWN;
        ConnectionSession fsm = getCurrentState();
        if (fsm != null) {
            retValue = fsm.getState();
        }

        return retValue;
    }

    public ConnectionSession getCurrentState() {
        ConnectionSession fsm = null;
        if (lastEntryPointManager != null) {
            fsm = lastEntryPointManager.getSession();
        }

        return fsm;
    }
}
