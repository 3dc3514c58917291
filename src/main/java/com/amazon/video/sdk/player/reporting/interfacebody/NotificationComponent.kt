package com.amazon.video.sdk.player.reporting.interfacebody

import com.amazon.video.sdk.player.reporting.interfacebody.InterfaceBody.Component

// Component.Notification
data class NotificationComponent(
    val description: String?,
) : InterfaceComponentData(Component.Notification)
