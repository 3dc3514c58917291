/*
 * Layout factory that ignores the cue name and builds a new TrackSelectionCardOverlay on every
 * call.
 */
package tv.belsario.repackaged;

import tv.belsario.api.LayoutsConfig;

public class DefaultCardFactory extends LayoutsManager {

  public DefaultCardFactory(LayoutsConfig config) {
    super(config);
  }

  @Override
  public Card createLayout(String cueName) {
    return new TrackSelectionCardOverlay();
  }
}
