package tv.belsario.api.session;

import java.util.Locale;

import tv.belsario.api.ScreenType;
import tv.belsario.repackaged.ScreenDevice;

/**
 * Object containing information about the TV screen.
 * 
 */

public class BelsarioScreen {

	private ScreenType screenType;
	private ScreenInfo screenInfo;

	/**
	 * Public but always throws. Real instances need a ScreenDevice to take the screen type and info
	 * from.
	 */
	public BelsarioScreen() {
		throw new RuntimeException("Must initialize BelsarioScreen with a DeviceInstance");
	}

  public BelsarioScreen(ScreenDevice instance) {
    screenType = instance.getDeviceType().toScreenType();
    screenInfo = new ScreenInfo(instance);
  }

	public ScreenInfo getScreenInfo() {
		return screenInfo;
	}

	public ScreenType getScreenType() {
		return screenType;
	}

	@Override
	public String toString() {

		// Prints the screen info block, then the screen type on a new line. Both getters must be
		// non-null, which the ScreenDevice constructor sets up.
		return String.format(Locale.US, "%s\n%s", this.getScreenInfo().toString(), this.getScreenType().toString());
	}
}
