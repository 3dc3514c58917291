/*
 * Declares an empty class with no state or behaviour.
 */
package com.amazon.avod.content.urlvending

class EdgeDeliveryTokenManager {
}
