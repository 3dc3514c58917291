/*
 * Keeps process-wide UI configuration objects built from one LayoutsConfig. They are filled with
 * the default layout when the class loads and rebuilt by applyLayouts.
 */
package tv.belsario.repackaged;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.api.uiConfig.UIConfiguration;

public final class UiConfigRegistry {


    private final static UiStackManager defaults = new UiStackManager();

    private static UIConfiguration uiConfiguration;

    private static LayoutsConfig layouts;
    private static UIWorkflowManager layoutHolder;
    private static UiConfigManager configManager;

    public static LayoutsConfig getLayouts() {
        return layouts;
    }

    /**
     * Replaces every derived object, including a holder set earlier through setLayoutHolder. The
     * facade is reconfigured before configManager.initialize receives it.
     */
    public static void applyLayouts(LayoutsConfig layouts) {
        uiConfiguration = new UIConfiguration();
        UiConfigRegistry.layouts = layouts;
        layoutHolder = new UIWorkflowManager(layouts);
        configManager = new UiConfigManager(layouts);
        // The facade built earlier read the layouts of that time; the app's layouts replace them.
        ConfigFacade.getInstance().reconfigure(ConfigManager.getInstance(), layouts, BelsarioContext.getInstance().getContext());
        configManager.initialize(ConfigFacade.getInstance());
    }


    public static void setLayoutHolder(UIWorkflowManager holder) {
        layoutHolder = holder;
    }

    public static UiConfigManager getConfigManager() {
        return configManager;
    }

    public static UiStackManager getDefaults() {
        return UiConfigRegistry.defaults;
    }


    public static UIConfiguration getUiConfiguration() {
        return uiConfiguration;
    }

    public static UIWorkflowManager getLayoutHolder() {
        return layoutHolder;
    }


    static {
        // Runs after defaults is created, because static initializers run in textual order, so the
        // fields are set before any getter can be reached from outside the class.
        applyLayouts(LayoutsConfig.getDefaultLayoutForBelsarioFutura());
    }
}
