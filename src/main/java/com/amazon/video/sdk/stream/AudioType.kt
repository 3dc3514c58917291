/*
 * Lists the kinds of audio track and converts each to and from a lowercase string key, so
 * from(to(x)) returns x for every value.
 */
package com.amazon.video.sdk.stream

import java.util.Locale

enum class AudioType {
    /**
     * Commentary audio track
     */
    Commentary,

    /**
     * Descriptive audio track
     */
    Descriptive,

    /**
     * Audio track primarily dedicated to dialogue.
     */
    Dialog,

    /**
     * Machine-generated dialogue audio track
     */
    DialogMachineGenerated;

    companion object Companion {
        fun from(value: String?): AudioType {
            // Matching ignores case under the fixed US locale. Null, empty or unknown input falls
            // back to Dialog, so "COMMENTARY" gives Commentary and "music" gives Dialog.
            return when (value?.lowercase(Locale.US) ?: "") {
                "commentary" -> Commentary
                "descriptive" -> Descriptive
                "dialog" -> Dialog
                "dialogmachinegenerated" -> DialogMachineGenerated
                else -> Dialog
            }
        }

        fun to(value: AudioType): String {
            return when(value) {
                Commentary -> "commentary"
                Descriptive -> "descriptive"
                Dialog -> "dialog"
                DialogMachineGenerated -> "dialogmachinegenerated"
            }
        }
    }
}
