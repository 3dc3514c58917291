/*
 * Generates a fixed set of fake devices for tests and posts each one through
 * EventQueue.postUpdate. getInstance() builds one shared instance lazily with ScannerType.TEST,
 * though the public constructor can make others, each with its own filter. Tests may first call
 * allowDevices() to narrow which model ids pass. When onDeactivate() runs, addDevice() checks each
 * hard-coded device against that filter before posting it. addDeviceWithState() posts one
 * caller-described device in a chosen on or off state and skips the filter entirely.
 */
package tv.belsario.repackaged;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
    Source used to generate test devices
 */
public class TestDeviceSource extends DeviceScanner {

    private static final String TAG = TestDeviceSource.class.getSimpleName();

    private static TestDeviceSource instance;

    // This annotation is the flag that marks methods and members only to be used for tests
    @Retention(RetentionPolicy.SOURCE)
    public @interface TestOnly
    {
    }

    /**
     * Creates the shared instance on first use and returns that same object on every later call,
     * so filters set through it persist between calls.
     */
    public static TestDeviceSource getInstance()
    {
        if (instance == null)
        {
            instance =  new TestDeviceSource(ScannerType.TEST);
        }
        return instance;
    }

    /**
     * Model ids admitted by addDevice(); while it is empty every device passes, and once any id is
     * added only exact matches are posted. Entries are only appended, so repeated allowDevices()
     * calls widen the set.
     */
    private final List<String> deviceFilter = new ArrayList<>();

    public TestDeviceSource(ScannerType scannerType) {
        super(scannerType);
    }

    // IDs used to identify test devices
    public static final String DEVICE_1 = "test_device_1_test";
    /**
     * These ids are passed as the sixth argument in onDeactivate(), which is the value addDevice()
     * filters on.
     */
    public static final String DEVICE_1_APP_STATUS_DELAY = "test_device_1_test_with_appstatusdelay";
    public static final String DEVICE_1_PAIRING_DELAY = "test_device1_test_appinstall_pairing_confirmappinstalldelay";
    public static final String DEVICE_2 = "test_device_2_test";
    public static final String DEVICE_3 = "test_device_3_test";

    /**
     * XBOX_ONE_NO_APP and ROKU_NO_APP are each posted twice under different discovery protocols,
     * so one allowDevices() entry admits both posts.
     */
    public static final String XBOX_ONE_NO_APP = "test_xbox_one_no_app";
    public static final String FIRE_TV_NO_APP = "test_fire_tv_no_app";
    public static final String ROKU_NO_APP = "test_roku_no_app";
    public static final String LG_WEBOS = "test_lg_webos";

    /**
     * TestOnly has SOURCE retention, so the marker is dropped at compile time and places no
     * runtime limit on callers.
     */
    @TestOnly
    public void addDeviceWithState(DeviceType deviceType,
                                   DiscoveryProtocol serviceType,
                                   String deviceID,
                                   String location,
                                   String friendlyName,
                                   String modelName,
                                   DeviceSettings metadata,
                                   boolean toConnect)
    {
        // Builds the device from the arguments as given; unlike addDevice() no filter check is
        // made, so it is posted even when allowDevices() has narrowed the set.
        ServiceInstance testDevice = new TestDevice(deviceType, serviceType, deviceID, location, friendlyName, modelName, metadata);
        if (toConnect)
        {
            // toConnect picks whether setOn() or setOff() is applied before posting, so receivers
            // get the device already in that state.
            testDevice.setOn();
        }
        else
        {
            testDevice.setOff();
        }
        EventQueue.postUpdate(testDevice);
    }


    @TestOnly
    public void allowDevices(String ... deviceIDS)
    {
        // Calling with no arguments adds nothing and leaves the filter as it was; duplicates are
        // harmless because the later check only uses contains().
        deviceFilter.addAll(Arrays.asList(deviceIDS));
    }

    // Only devices whose test id passes the filter are posted
    private void addDevice(DeviceType deviceType, DiscoveryProtocol serviceType, String deviceID,
                                   String location, String friendlyName, String modelName,
                                   DeviceSettings metadata)
    {
        // An empty filter means no restriction, and the check is on modelName, not on deviceID.
        if (!deviceFilter.isEmpty())
        {
            // Example: after allowDevices(DEVICE_2) only the Device 2 call gets past here, and the
            // Device 1 calls return without posting.
            if (!deviceFilter.contains(modelName))
            {
                return;
            }
        }
        EventQueue.postUpdate(
                new TestDevice(deviceType, serviceType, deviceID, location, friendlyName, modelName, metadata)
        );
    }


    /**
     * Nothing to prepare here; devices are created only in onDeactivate().
     */
    @Override
    public void onActivate() { }

    /**
     * Posts the whole test catalogue each time it runs, so running it twice posts every admitted
     * device again.
     */
    @Override
    public void onDeactivate()
    {
        DeviceType testType = DeviceType.TEST_DEVICE;
        DiscoveryProtocol testProtocol = DiscoveryProtocol.TEST;
        DeviceSettings.Builder firstBuilder = new DeviceSettings.Builder();
        DeviceType testConfig = DeviceType.TEST_DEVICE;
        addDevice(testType, testProtocol, "Device 1", "test_device_1", "test_ip_1", DEVICE_1,
                firstBuilder.setConfigId(testConfig.typeName).build());
        addDevice(testType, testProtocol, "Device 1", "test_device_1", "test_ip_1", DEVICE_1,
                new DeviceSettings.Builder().setConfigId(testConfig.typeName).build());
        // Same fields as Device 1 apart from location, with a 1000 ms app status delay in its
        // settings; it is admitted only by DEVICE_1_APP_STATUS_DELAY.
        addDevice(testType, testProtocol, "Device 1", "test_device_1_with_appStatusDelay", "test_ip_1",
                DEVICE_1_APP_STATUS_DELAY,
                new DeviceSettings.Builder().setConfigId(testConfig.typeName).setAppStatusDelayMs(1000L).build());
        // This device uses a literal model id rather than a constant, and its config id comes from
        // DeviceType.CHROMECAST rather than from its own device type.
        addDevice(DeviceType.TEST_DEVICE_WITH_CHROMECAST, testProtocol, "Test Chromecast Device",
                "test_device_with_chromecast_with_googlecast_client", "test_ip_for_chromecast",
                "test_device_with_chromecast_with_googlecast_client",
                new DeviceSettings.Builder().setConfigId(DeviceType.CHROMECAST.typeName).build());
        // Starts unpaired, reports unpaired when checked, and carries a 1500 ms confirm-pairing
        // delay.
        addDevice(DeviceType.TEST_DEVICE_PAIRING, testProtocol, "TEST DEVICE PAIRING",
                "test_device1_appinstall_pairing_confirmappinstalldelay", "test_device1_pairing_ip",
                DEVICE_1_PAIRING_DELAY,
                new DeviceSettings.Builder().setPairedWhenChecked(false).setPaired(false)
                        .setConfigId(DeviceType.TEST_DEVICE_PAIRING.typeName)
                        .setConfirmPairingDelayMs(1500L).build());
        addDevice(testType, testProtocol, "Device 2", "test_device_2", "test_ip_2", DEVICE_2,
                new DeviceSettings.Builder().setPairedWhenChecked(true).setConfigId(testConfig.typeName).build());
        addDevice(testType, testProtocol, "Device 3", "test_device_3", "test_ip_3", DEVICE_3,
                new DeviceSettings.Builder().setPairedWhenChecked(false).setConfigId(testConfig.typeName).build());
        // Devices 4 and 5 also use literal model ids, so a filter must list "test_device_4_test"
        // or "test_device_5_test" to admit them.
        addDevice(DeviceType.TEST_DEVICE_WITH_NO_APP_INSTALL, testProtocol, "Device 4", "test_device_4",
                "test_ip_4", "test_device_4_test",
                new DeviceSettings.Builder().setPairedWhenChecked(false)
                        .setConfigId(DeviceType.TEST_DEVICE_WITH_NO_APP_INSTALL.typeName).build());
        addDevice(DeviceType.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL, testProtocol, "Device 5", "test_device_5",
                "test_ip_5", "test_device_5_test",
                new DeviceSettings.Builder().setPaired(false).setPairedWhenChecked(false)
                        .setConfigId(DeviceType.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL.typeName).build());

        DeviceType xboxType = DeviceType.XBOX_ONE;
        DiscoveryProtocol rendererProtocol = DiscoveryProtocol.MEDIA_RENDERER;
        // xboxBuilder already carries setPairedWhenChecked(false) and serves only the
        // MEDIA_RENDERER post; the DIAL post below builds equivalent settings afresh.
        DeviceSettings.Builder xboxBuilder = new DeviceSettings.Builder().setPairedWhenChecked(false);
        DeviceType xboxConfig = DeviceType.XBOX_ONE;
        addDevice(xboxType, rendererProtocol, "XBOX ONE w/o app", "test_xbox_one_no_app_dial",
                "test_xbox_one_no_app_ip", XBOX_ONE_NO_APP, xboxBuilder.setConfigId(xboxConfig.typeName).build());
        DiscoveryProtocol dialProtocol = DiscoveryProtocol.DIAL;
        addDevice(xboxType, dialProtocol, "XBOX ONE w/o app", "test_xbox_one_no_app_dial",
                "test_xbox_one_no_app_ip", XBOX_ONE_NO_APP,
                new DeviceSettings.Builder().setPairedWhenChecked(false).setConfigId(xboxConfig.typeName).build());
        addDevice(DeviceType.FIRETV, dialProtocol, "Fire TV w/o app", "test_fire_tv_no_app_dial",
                "test_fire_tv_no_app_ip", FIRE_TV_NO_APP,
                new DeviceSettings.Builder().setPairedWhenChecked(false).setConfigId(DeviceType.FIRETV.typeName).build());
        DeviceType rokuType = DeviceType.ROKU;
        // The Roku ECP entry passes null for its settings, unlike the other devices here, so
        // TestDevice receives no DeviceSettings for it.
        addDevice(rokuType, DiscoveryProtocol.ECP, "Roku w/o app", "test_roku_no_app_ecp", "test_roku_no_app_ip",
                ROKU_NO_APP, null);
        addDevice(rokuType, dialProtocol, "Roku w/o app", "test_roku_no_app_dial", "test_roku_no_app_ip",
                ROKU_NO_APP,
                new DeviceSettings.Builder().setPairedWhenChecked(false).setConfigId(DeviceType.ROKU.typeName).build());
        addDevice(DeviceType.SAMSUNGTV_TIZEN, DiscoveryProtocol.SAMSUNG_MSF, "Samsung Tizen w/o app",
                "test_samsung_tizen_no_app_msf", "test_samsung_tizen_no_app_ip", "test_samsung_tizen_no_app",
                new DeviceSettings.Builder().setPairedWhenChecked(false)
                        .setConfigId(DeviceType.SAMSUNGTV_TIZEN.typeName).build());
        addDevice(DeviceType.LG_WEBOS, DiscoveryProtocol.LG_WEBOS, "LG WebOS", "test_lg_webos", "test_lg_webos_ip",
                LG_WEBOS,
                new DeviceSettings.Builder().setPaired(false).setConfigId(DeviceType.LG_WEBOS.typeName).build());
    }

    @Override
    public void onDestroy() { }
}
