package tv.belsario.repackaged;

import tv.belsario.api.LayoutsConfig;

public class CardViewFactory extends LayoutsManager {

  public CardViewFactory(LayoutsConfig config) {
    super(config);
  }

  @Override
  public Card createLayout(String cueName) {

    // Showing all uninstalled devices takes precedence over the configured smart install layout.
    if (this.listener.isSmartInstallShowingAllUninstalled()) {
      return new MultiDeviceSmartInstallCardOverlay();
    }

    LayoutsConfig.CardLayout layout = this.listener.getSmartInstallCardLayout();
    if (LayoutsConfig.CardLayout.OVERLAY == layout) {
      return new SmartInstallOverlayFragment();
    }

    // Returns null when that is off and the layout is not OVERLAY. Callers must handle a missing
    // layout.
    return null;
  }
}
