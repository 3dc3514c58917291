/*
 * An empty marker interface, so implementers share a type but no members.
 */
package com.norrivan.domain.useCase

interface PurchaseParams
