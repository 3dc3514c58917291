/*
 * Checks that typed configuration values declared on a ServerConfigBase subclass read what was
 * written through the SERVER ConfigEditor. When nothing usable is stored, they fall back to their
 * declared defaults.
 */
package amazon.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigRegistryTest {

    /**
     * Each field binds one key to a type and a default; both keys are the ones the tests write.
     */
    private static final class PlaybackEndpointConfig extends ServerConfigBase {
        final ConfigurationValue<String> mEndpoint = newStringConfigValue("sample_playbackEndpoint", "https://default.invalid/");
        final ConfigurationValue<Integer> mRetries = newIntConfigValue("sample_playbackRetries", 3);
    }

    @Before
    public void setUp() {
        // Resetting the shared registry before each test keeps values written by one test from
        // being read by the next.
        ConfigRegistry.resetInstance();
        ConfigRegistry.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void serverValuesSetThroughTheEditorAreReadBackAndStayInTheServerNamespace() {
        ConfigEditor server = ConfigRegistry.getInstance().getConfigEditor(ConfigType.SERVER);
        server.setStringConfig("sample_playbackEndpoint", "http://127.0.0.1:8080/playback");
        // The retry count is written as text and must be parsed into an Integer on read.
        server.setStringConfig("sample_playbackRetries", "5");

        PlaybackEndpointConfig config = new PlaybackEndpointConfig();

        assertEquals("http://127.0.0.1:8080/playback", config.mEndpoint.getValue());
        assertEquals(Integer.valueOf(5), config.mRetries.getValue());
        assertFalse(ConfigRegistry.getInstance().getConfigEditor(ConfigType.PERSISTENT).contains("sample_playbackEndpoint"));
    }

    @Test
    public void missingOrUnparsableServerValuesFallBackToTheDefault() {
        // "many" cannot be parsed as an integer, so the retry count reads as its default 3; the
        // endpoint was never written and reads as its default too.
        ConfigRegistry.getInstance().getConfigEditor(ConfigType.SERVER).setStringConfig("sample_playbackRetries", "many");

        PlaybackEndpointConfig config = new PlaybackEndpointConfig();

        assertEquals("https://default.invalid/", config.mEndpoint.getValue());
        assertEquals(Integer.valueOf(3), config.mRetries.getValue());
    }

    @Test
    public void aTypedServerOverrideIsReadBackThroughTheTypedValue() {
        // Written with setIntConfig rather than as text, yet read back through the same Integer
        // value.
        ConfigRegistry.getInstance().getConfigEditor(ConfigType.SERVER).setIntConfig("sample_playbackRetries", 5);

        assertEquals(Integer.valueOf(5), new PlaybackEndpointConfig().mRetries.getValue());
    }
}
