/*
 * Distinguishes a prompt to delete one download from one to delete every download.
 */
package com.norrivan.presentation.myList.download

enum class DeleteType {
    SINGLE, ALL
}
