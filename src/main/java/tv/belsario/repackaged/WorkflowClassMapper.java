package tv.belsario.repackaged;

import tv.belsario.api.LayoutsConfig;

public class WorkflowClassMapper {

    private LayoutsConfig config;

    public WorkflowClassMapper(LayoutsConfig config) {
        this.config = config;
    }

    /**
     * Returns the implementation class for the configured workflow type. Only these four types are
     * remapped, and only for CLASSIC or CHROMECAST (the classic sync receiver and the chromecast
     * player card keep their base class). Anything else returns t unchanged.
     */
    public Class getClassForWorkflow(Class t) {
        LayoutsConfig.WorkflowType type = config.getWorkflowType();

        // Compared by class identity, so subclasses of these types are not remapped.
        if (ApiEntryPoints.class == t) {
            if (LayoutsConfig.WorkflowType.CLASSIC.equals(type)) {
                return NavigationWorkflow.class;
            }else if (LayoutsConfig.WorkflowType.CHROMECAST.equals(type)) {
                return LaunchWorkflow.class;
            }
        }

        if (ScreenDeviceSelectionHandler.class == t) {
            if (LayoutsConfig.WorkflowType.CLASSIC.equals(type)) {
                return DeviceSelectionCard.class;
            } else if (LayoutsConfig.WorkflowType.CHROMECAST.equals(type)) {
                return DeviceSelectionState.class;
            }
        }

        if (NoOpSyncReceiver.class == t) {
            if (LayoutsConfig.WorkflowType.CLASSIC.equals(type)) {
                return NoOpSyncReceiver.class;
            } else if (LayoutsConfig.WorkflowType.CHROMECAST.equals(type)) {
                return PlayVideoOnTvManager.class;
            }
        }

        if (PlayerCardPresenter.class == t) {
            if (LayoutsConfig.WorkflowType.CLASSIC.equals(type)) {
                return VideoStatusPresenter.class;
            } else if (LayoutsConfig.WorkflowType.CHROMECAST.equals(type)) {
                return PlayerCardPresenter.class;
            }
        }
        return t;
    }
}
