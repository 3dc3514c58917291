package tv.belsario.api.session;

import java.util.Locale;

import tv.belsario.repackaged.ScreenDevice;

/**
 * Object containing information about the TV screen. Instances can be obtained
 * from an instance of {@link BelsarioScreen}.
 */

public class ScreenInfo {

	private String friendlyName;

	private String model;

	/**
	 * Public so the no-argument form can be declared, but it always throws. Real instances come
	 * only from the package-private ScreenDevice constructor.
	 */
	public ScreenInfo() {
		throw new RuntimeException("Must initialize ScreenInfo with DeviceInstance");
	}
	
	ScreenInfo(ScreenDevice instance) {
		friendlyName = instance.friendlyName;
		model = instance.modelName;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public String getModel() {
		return model;
	}

	@Override
	public String toString() {

		// For example, a friendly name "Den" prints as "Friendly name" padded to 20 characters,
		// then ": Den", then a second line for the model.
		return String.format(Locale.US, "%-20s: %s\n%-20s: %s", "Friendly name", friendlyName, "Model", model);
	}

}
