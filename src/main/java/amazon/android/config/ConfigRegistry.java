package amazon.android.config;

import amazon.android.config.internal.ConfigOverrideBroadcastReceiver;
import amazon.android.config.internal.DefaultConfigEditor;
import amazon.android.config.internal.OverrideServerConfigEditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazon.avod.core.Framework;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.InitializationLatch;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * The registry of {@link ConfigEditor}s for each {@link ConfigType}.
 */
public class ConfigRegistry {

    public static final String PERSISTENT_PREF_NAMESPACE = "PersistentPreferences";
    private static final String PROFILE_PREF_NAMESPACE = "ProfilePreferences_";
    private static final String LOCALIZATION_NAMESPACE = "LocalizationPreferences";
    static final String SERVER_PREF_NAMESPACE = "ServerPreferences";
    private static final String PLAYBACK_HEURISTICS_NAMESPACE = "PlaybackHeuristicsPreferences";
    private static final String OVERRIDE_NAMESPACE = "OverrideServerConfigPreferences";
    private static final String SDK_PREF_NAMESPACE = "SDKPreferences";
    static final String INTERNAL_PREF_NAMESPACE = "InternalPreferences";

    /** Eager singleton initialization. */
    private static final class SingletonHolder {
        /**
         * Not final so resetInstance() can swap it. ConfigBase objects already built keep the
         * registry they were given; a reset only affects objects created afterwards.
         */
        public static ConfigRegistry sInstance = new ConfigRegistry();
    }

    /** Set by {@link #initialize(Context)}; must be set before any config values are accessed. */
    private Context mAppContext;
    /**
     * One editor per profile id, created on first request and kept for the registry's lifetime;
     * guarded by synchronizing on this map.
     */
    private final Map<String, ConfigEditor> mProfileEditors = new HashMap<String, ConfigEditor>();

    /**
     * The InitializationLatch is something that stops requesting threads from continuing until the ConfigRegistry has
     * been initialized.
     */
    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);

    /** Reads mAppContext lazily, so it can be created before the registry is initialized. */
    private final Supplier<SharedPreferences> mOverridePreferences = new Supplier<SharedPreferences>() {
        @Override
        public SharedPreferences get() {
            // Called before initialize(Context), this throws NullPointerException, unlike the
            // other suppliers, which throw IllegalStateException.
            Preconditions.checkNotNull(mAppContext, "ConfigRegistry must be initialized before accessing the config values.");
            return mAppContext.getSharedPreferences(OVERRIDE_NAMESPACE, Context.MODE_PRIVATE);
        }
    };

    /**
     * Must stay below mOverridePreferences: field initializers run in textual order, and the two
     * server editors and the DEBUG_OVERRIDES editor capture that supplier here. The suppliers read
     * mAppContext only when called, so the editors can be built before initialize(Context). Every
     * ConfigType has an entry, so getConfigEditor returns non-null for every constant; a new
     * constant needs an entry here too.
     */
    private Map<ConfigType, ConfigEditor> mConfigEditors = ImmutableMap.<ConfigType, ConfigEditor>builder()
            .put(ConfigType.SERVER, createServerPreferencesEditor(SERVER_PREF_NAMESPACE))
            .put(ConfigType.ACCOUNT, createUserPreferencesEditor())
            .put(ConfigType.INTERNAL, createDefaultPreferencesEditor(INTERNAL_PREF_NAMESPACE, ConfigType.INTERNAL))
            .put(ConfigType.PERSISTENT, createDefaultPreferencesEditor(PERSISTENT_PREF_NAMESPACE, ConfigType.PERSISTENT))
            .put(ConfigType.SDK, createDefaultPreferencesEditor(new SdkSharedPreferencesSupplier(), ConfigType.SDK))
            .put(ConfigType.PLAYBACK_HEURISTICS, createServerPreferencesEditor(PLAYBACK_HEURISTICS_NAMESPACE))
            .put(ConfigType.LOCALIZATION, createDefaultPreferencesEditor(LOCALIZATION_NAMESPACE, ConfigType.LOCALIZATION))
            .put(ConfigType.DEBUG_OVERRIDES, createDefaultPreferencesEditor(mOverridePreferences, ConfigType.DEBUG_OVERRIDES))
            .build();

    ConfigRegistry() {
        // Do nothing
    }

    /**
     * Gets the singleton instance that is initialized
     * 
     * @return The singleton instance
     */
    public static ConfigRegistry getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Resets the singleton.
     */
    public static void resetInstance() {
        SingletonHolder.sInstance = new ConfigRegistry();
    }

    /**
     * Initializes the ConfigRegistry with the given Context.
     */
    public void initialize(@Nonnull final Context appContext) {
        // The latch is started before the context is set and completed only at the end, after
        // receiver registration.
        mInitializationLatch.start(120L, TimeUnit.SECONDS);
        mAppContext = Preconditions.checkNotNull(appContext, "context");

        // Receiver failures are caught and logged so that complete() below is still reached.
        try {
            if (Framework.isDebugConfigurationEnabled()) {
                new ConfigOverrideBroadcastReceiver(mOverridePreferences).register(appContext);

                // Register dogfooding broadcast receiver if available in this build
                registerDogfoodingBroadcastReceiver(appContext);
            }
        } catch (final Exception e) {
            DLog.exceptionf(e, "Exception parsing local override config value");
        }

        mInitializationLatch.complete();
    }
    
    /**
     * Attempts to register the DogfoodingBroadcastReceiver if it's available in this codebase.
     * 
     * <p>This uses reflection to load the class at runtime rather than using compile-time dependencies.
     * 
     * @param context the application context for registration
     */
    private void registerDogfoodingBroadcastReceiver(final Context context) {
        try {
            // Looked up by name so builds without this class still run. It needs a public
            // no-argument constructor and a public register(Context) method; a missing class is
            // logged and skipped.
            final Class<?> receiverClass = Class.forName("com.amazon.avod.config.DogfoodingBroadcastReceiver");
            final Object receiver = receiverClass.getDeclaredConstructor().newInstance();
            
            // Call the register method
            final java.lang.reflect.Method registerMethod = receiverClass.getMethod("register", Context.class);
            registerMethod.invoke(receiver, context);
            
            DLog.logf("ConfigRegistry: Successfully registered DogfoodingOverride BroadcastReceiver");
        } catch (final ClassNotFoundException e) {
            DLog.logf("ConfigRegistry: DogfoodingOverride BroadcastReceiver not available, skipping registration");
        } catch (final Exception e) {
            // Log but don't crash
            DLog.exceptionf(e, "ConfigRegistry: Failed to register DogfoodingOverride BroadcastReceiver");
        }
    }

    /**
     * Waits for the registry's initialization signal from {@link #initialize(Context)}.
     */
    public void waitOnInitialized() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
    }

    /**
     * @return TRUE if the registry has been initialized.
     */
    public boolean isInitialized() {
        return mInitializationLatch.isInitialized();
    }

    /**
     * @param type type of {@link ConfigEditor}
     * @return The registered {@link ConfigEditor} of the provided type
     */
    @Nonnull
    public ConfigEditor getConfigEditor(@Nonnull final ConfigType type) {
        Preconditions.checkNotNull(type, "type");
        return mConfigEditors.get(type);
    }

    /**
     * @param profileId identifier of the user profile
     * @return The registered {@link ConfigEditor} for a given user profile, or a new ConfigEditor for the given profile
     * if one has not been registered
     */
    @Nonnull
    public ConfigEditor getProfileConfigEditor(@Nonnull final String profileId) {
        Preconditions.checkNotNull(profileId, "profileId");

        synchronized (mProfileEditors) { // check-then-put must be atomic
            if (!mProfileEditors.containsKey(profileId)) {
                mProfileEditors.put(profileId, createProfileConfigEditor(profileId));
            }
            // Callers always get the same editor instance for a given profile id.
            return mProfileEditors.get(profileId);
        }
    }

    /**
     * @return The live member instance of this Registry's config editors, useful for testing.
     */
    Map<ConfigType, ConfigEditor> getConfigEditors() {
        // Returns the map itself, which is immutable; callers cannot replace the registry's
        // editors through it.
        return mConfigEditors;
    }

    /**
     * Construct a new {@link ConfigEditor} backed by the given profile's preferences file.
     * 
     * @param profileId identifier of the user profile
     * @return A new {@link ConfigEditor} for the profileId.
     */
    @Nonnull
    private ConfigEditor createProfileConfigEditor(@Nonnull final String profileId) {
        Preconditions.checkNotNull(profileId, "profileId");

        return new DefaultConfigEditor(new Supplier<SharedPreferences>() {
            @Override
            public SharedPreferences get() {
                Preconditions.checkState(mAppContext != null, "ConfigRegistry must be initialized before accessing the config values.");
                // Example: profile id "p1" is backed by the preferences file
                // "ProfilePreferences_p1".
                return mAppContext.getSharedPreferences(PROFILE_PREF_NAMESPACE + profileId, Context.MODE_PRIVATE);
            }
        }, "Profile");
    }

    /**
     * Construct a new {@link ConfigEditor}, where the backing Preference implementation for Config is the preferences
     * file instead of the {@link PreferenceManager#getDefaultSharedPreferences(Context)}.
     */
    @Nonnull
    private ConfigEditor createServerPreferencesEditor(@Nonnull final String preferencesNamespace) {
        // Both server-style editors, SERVER and PLAYBACK_HEURISTICS, receive the same override
        // preferences supplier.
        return new OverrideServerConfigEditor(new Supplier<SharedPreferences>() {
            @Override
            public SharedPreferences get() {
                Preconditions.checkState(mAppContext != null, "ConfigRegistry must be initialized before accessing the config values.");
                return mAppContext.getSharedPreferences(preferencesNamespace, Context.MODE_PRIVATE);
            }
        }, mOverridePreferences);
    }

    /**
     * Construct a new {@link ConfigEditor}, where the backing Preference implementation for Config is the default user
     * SharedPreferenes retrieved from {@link PreferenceManager#getDefaultSharedPreferences(Context)}.
     */
    @Nonnull
    private ConfigEditor createUserPreferencesEditor() {
        return new DefaultConfigEditor(new Supplier<SharedPreferences>() {
            @Override
            public SharedPreferences get() {
                Preconditions.checkState(mAppContext != null, "ConfigRegistry must be initialized before accessing the config values.");
                // Backed by the app's default preferences rather than a named file.
                return PreferenceManager.getDefaultSharedPreferences(mAppContext);
            }
        }, ConfigType.ACCOUNT.name());
    }

    /**
     * Construct a new {@link ConfigEditor} backed by the supplied preferences.
     * 
     * @return A new {@link ConfigEditor}.
     */
    @Nonnull
    private ConfigEditor createDefaultPreferencesEditor(@Nonnull final Supplier<SharedPreferences> supplier, @Nonnull final ConfigType type) {
        // Used for SDK and DEBUG_OVERRIDES, whose suppliers come from outside; the type name is
        // passed as the editor's name.
        return new DefaultConfigEditor(supplier, type.name());
    }

    @Nonnull
    private ConfigEditor createDefaultPreferencesEditor(@Nonnull final String preferencesNamespace, @Nonnull final ConfigType type) {
        return new DefaultConfigEditor(new Supplier<SharedPreferences>() {
            @Override
            public SharedPreferences get() {
                Preconditions.checkState(mAppContext != null, "ConfigRegistry must be initialized before accessing the config values.");
                return mAppContext.getSharedPreferences(preferencesNamespace, Context.MODE_PRIVATE);
            }
        }, type.name());
    }

    /** Supplies the SDK SharedPreferences. */
    private class SdkSharedPreferencesSupplier implements Supplier<SharedPreferences> {

        @Override
        public SharedPreferences get() {
            Preconditions.checkState(mAppContext != null, "ConfigRegistry must be initialized before accessing the config values.");
            return mAppContext.getSharedPreferences(SDK_PREF_NAMESPACE, Context.MODE_PRIVATE);
        }
    }
}
