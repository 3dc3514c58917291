/*
 * Empty marker type used as the purchase item in purchase results and purchase lists.
 */
package com.norrivan.presentationcommon.purchase

interface EpixPurchase
