/*
 * Pairs a troubleshooting payload with a flag marking it fatal.
 */
package com.amazon.avod.sonarclientsdk.notification

import com.amazon.pvsonaractionservice.CustomerTroubleshooting

data class CustomerTroubleshootingMessage(val troubleshooting: CustomerTroubleshooting, val isFatal: Boolean)
