package tv.belsario.sync.channel.implementations.pubnub

import java.util.HashMap

import kotlin.jvm.JvmStatic

import tv.belsario.config.api.ChannelConfig
import tv.belsario.utils.Logger

/**
 * A process-wide singleton. Services are never removed from the map, so each one lives as long as
 * this object.
 */
object PubnubServiceFactory {
    private const val LOG_TAG = "PubnubServiceFactory"

    // Map to store PubnubService instances keyed by a configuration signature
    private val mServiceMap: MutableMap<String, PubnubService> = HashMap()

    /**
     * Get or create a PubnubService for the given channel configuration.
     * If a service already exists with the same keys, it will be reused.
     *
     * @param channelKeys The channel configuration (SubKey, PubKey, etc.)
     * @return PubnubService instance (either existing or newly created)
     */
    @JvmStatic
    @Synchronized
    fun getOrCreateService(channelKeys: ChannelConfig): PubnubService {
        // Create a unique key based on the subscribe, publish and encryption keys
        val serviceKey = generateKey(channelKeys)

        // The lookup and insert run under @Synchronized, so two callers with the same keys cannot
        // both create a service.
        var service = mServiceMap[serviceKey]
        if (service == null) {
            Logger.d(LOG_TAG, "Creating new PubnubService")
            service = PubnubService(channelKeys)
            mServiceMap[serviceKey] = service
        } else {
            Logger.d(LOG_TAG, "Reusing existing PubnubService")
        }

        return service
    }

    /**
     * Generate a unique key for the ChannelConfig that can be used for both
     * storage and comparison. Uses subscribe, publish, and encryption keys.
     */
    private fun generateKey(channelKeys: ChannelConfig): String {
        // For example, sub "s1", pub "p1" and encryption "e1" give "s1|p1|e1", so configs
        // differing in any key get separate services.
        return channelKeys.mSubKey + "|" + channelKeys.mPubKey + "|" + channelKeys.mEncryptionKey
    }
}
