package com.amazon.avod.threading;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Configuration controls for {@link ATVAndroidAsyncTask}.
 */
public class ATVAndroidAsyncTaskConfig extends ServerConfigBase {
	
	/**
	 * Both default to true: the native executor is used and the own cancellation flag is off
	 * unless the server overrides them. The key strings are the names read from server config.
	 */
	private final ConfigurationValue<Boolean> mEnableNativeExecutor = newBooleanConfigValue("atvAndroidAsyncTask_enableNativeExecutor", true, ConfigType.SERVER);
	private final ConfigurationValue<Boolean> mDisablePreJBFix = newBooleanConfigValue("atvAndroidAsyncTask_disablePreJBFix", true, ConfigType.SERVER);
	
	/**
	 * Returns the shared instance.
	 */
	public static ATVAndroidAsyncTaskConfig getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * Replacing INSTANCE through setInstance is not seen by ATVAndroidAsyncTask once that class is
	 * loaded, because it keeps the instance in a static final field.
	 */
	private static final class SingletonHolder {
        // Not final so that it can be replaced through setInstance.
        private static ATVAndroidAsyncTaskConfig INSTANCE = new ATVAndroidAsyncTaskConfig();
    }

    public static void setInstance(@Nonnull final ATVAndroidAsyncTaskConfig atvAndroidAsyncTaskConfig) {
        SingletonHolder.INSTANCE = Preconditions.checkNotNull(atvAndroidAsyncTaskConfig, "atvAndroidAsyncTaskConfig");
    }

    /**
	 * Enable use of the native Executor by AsyncTask. Enabling this mean we will let the
	 * system decide how to schedule tasks. Set to true by default.
	 * 
	 * @return True if use native Executor in AsyncTask.
	 */
	public boolean getEnableNativeExecutor() {
		return mEnableNativeExecutor.getValue().booleanValue();
	}

    /**
     * Disable the separately tracked cancellation flag, relying on the AsyncTask's own
     * cancellation state instead. Set to true by default.
     *
     * @return True if the pre-JB cancellation fix is disabled.
     */
    public boolean getDisablePreJBFix() {
        return mDisablePreJBFix.getValue().booleanValue();
    }

	private ATVAndroidAsyncTaskConfig() { }
}
