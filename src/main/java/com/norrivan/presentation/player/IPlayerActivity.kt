/*
 * Empty marker interface for player activities; it declares no members.
 */
package com.norrivan.presentation.player

interface IPlayerActivity {
}
