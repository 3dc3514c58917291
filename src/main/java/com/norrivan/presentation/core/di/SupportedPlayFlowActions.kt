/*
 * Lists the ten play flow actions that the mobile client supports. Each entry is a
 * PlayFlowActionEnum value, and the list keeps a fixed order.
 */
package com.norrivan.presentation.core.di

import com.norrivan.epix.now.type.PlayFlowActionEnum

val MOBILE_SUPPORTED_PLAY_FLOW_ACTIONS = listOf(
    PlayFlowActionEnum.noop,
    PlayFlowActionEnum.continue_play,
    PlayFlowActionEnum.play_content,
    PlayFlowActionEnum.show_notice,
    PlayFlowActionEnum.open_url,
    PlayFlowActionEnum.log_in,
    PlayFlowActionEnum.start_billing,
    PlayFlowActionEnum.unlinked_provider,
    PlayFlowActionEnum.confirm_provider,
    PlayFlowActionEnum.browse,
)
