/*
 * Adapts PlayerImpl.loadAction to a two-argument function type so it can be passed around as a
 * callback.
 */
package com.amazon.video.sdk.player

internal class PlayerImplLoadAction(private val player: PlayerImpl) : (@kotlin.ParameterName(name = "contentConfig") ContentConfig, @kotlin.ParameterName(name = "config") RenderingConfig?) -> Unit {
  override fun invoke(contentConfig: ContentConfig, config: RenderingConfig?) {
    player.loadAction(contentConfig, config)
  }
}
