package tv.belsario.repackaged;

import tv.belsario.api.LayoutsConfig;

public class CardViewFactory extends LayoutsManager {

  public CardViewFactory(LayoutsConfig config) {
    super(config);
  }

  @Override
  public Card createLayout(String cueName) {

    // Help mode takes precedence over the configured tertiary layout.
    if (this.listener.isSmartInstallShowingAllUninstalled()) {
      return new MultiDeviceSmartInstallCardOverlay();
    }

    LayoutsConfig.CardLayout layout = this.listener.getSmartInstallCardLayout();
    if (LayoutsConfig.CardLayout.OVERLAY == layout) {
      return new SmartInstallOverlayFragment();
    }

    // Returns null when help is off and the layout is not OVERLAY. Callers must handle a missing
    // layout.
    return null;
  }
}
