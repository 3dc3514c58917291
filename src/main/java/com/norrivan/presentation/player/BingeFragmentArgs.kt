/*
 * Packs a PlayContent into a Bundle for BingeFragment and rebuilds it from one, with both sides
 * using the PLAY_CONTENT key.
 */
package com.norrivan.presentation.player

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.presentation.core.FragmentArgs
import com.norrivan.presentation.player.movie.BingeFragment
import java.io.Serializable

class BingeFragmentArgs(val playContent: PlayContent) : FragmentArgs {

    override val args by lazy {
        Bundle().apply {
            // The cast throws at runtime unless the PlayContent instance is Serializable.
            putSerializable(PLAY_CONTENT, playContent as Serializable)
        }
    }

    override val fragment: Fragment by lazy {
        BingeFragment()
    }

    companion object {
        const val PLAY_CONTENT = "play_content"

        fun deserializeArgs(bundle: Bundle) = with(bundle) {
            // Expects a bundle built by args; if the entry is missing, the cast throws.
            BingeFragmentArgs(getSerializable(PLAY_CONTENT) as PlayContent)
        }
    }
}
