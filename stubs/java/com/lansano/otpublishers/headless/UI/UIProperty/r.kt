/* Stand-in for the consent SDK (headless consent-management SDK, not served on Maven Central): the global UI property, only used as a type by its data models. */
package com.lansano.otpublishers.headless.UI.UIProperty

/**
 * Global UI property of the consent screens.
 */
class r
