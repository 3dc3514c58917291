/*
 * Shows offers in a RecyclerView between one header row and one footer row, and binds every row to
 * the same shared offers view model and lifecycle owner. Adapter positions are the offer index
 * plus one: position 0 is the header, the last position is the footer, and the positions between
 * map to the offer list. submitList replaces the held list and reports the changes through
 * DiffUtil. The footer builds clickable legal text from a format template and the view model's
 * URLs.
 */
package com.norrivan.presentation.offers

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.norrivan.presentation.builders.handleUrlClicks
import com.norrivan.presentation.databinding.OfferItemBinding
import com.norrivan.presentation.databinding.OffersFooterBinding
import com.norrivan.presentation.databinding.OffersHeaderBinding

class OffersAdapter(
    private val offersViewModel: OffersContract.ViewModel,
    private val offersLifecycleOwner: LifecycleOwner,
    private val termsOfUseAndPrivacyPolicyText: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only submitList changes this list, and every position lookup below adds the header offset to
     * it.
     */
    private val offers = mutableListOf<OfferItemViewModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        with(LayoutInflater.from(parent.context)) {
            when (viewType) {
                TYPE_HEADER -> {
                    val headerBinding = OffersHeaderBinding.inflate(this, parent, false)
                    HeaderViewHolder(headerBinding)
                }

                TYPE_ITEM -> {
                    val binding = OfferItemBinding.inflate(this, parent, false)
                    OfferViewHolder(binding)
                }

                else -> {
                    val footerBinding = OffersFooterBinding.inflate(this, parent, false)
                    FooterViewHolder(footerBinding)
                }
            }
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is OfferViewHolder -> {
                // The offset works out to position - 1: with three offers, positions 1 to 3 read
                // offers[0] to offers[2].
                val offer = offers[position - EXTRA_SIZE_NEEDED_FOR_HEADER_AND_FOOTER + 1]
                holder.setOffer(offer)
            }

            is HeaderViewHolder -> {
                holder.setHeaderViewModel()
            }

            is FooterViewHolder -> {
                holder.setFooterViewModel()
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            // Position 0 is tested first. With an empty list the count is 2, so position 0 is the
            // header and position 1 matches the footer check.
            0 -> TYPE_HEADER
            (offers.size + EXTRA_SIZE_NEEDED_FOR_HEADER_AND_FOOTER - 1) -> TYPE_FOOTER
            else -> TYPE_ITEM
        }
    }

    /**
     * There is one extra row each for header and footer, so the count is never below 2.
     */
    override fun getItemCount(): Int = offers.size + EXTRA_SIZE_NEEDED_FOR_HEADER_AND_FOOTER

    /**
     * Uses the same position rules as getItemViewType, so it is false for the first and last
     * positions.
     */
    fun isOfferItem(position: Int): Boolean {
        return getItemViewType(position) == TYPE_ITEM
    }

    fun submitList(offers: List<OfferItemViewModel>) {
        // The callback holds a reference to this.offers itself, so the diff must be calculated
        // here, before clear and addAll replace the old contents.
        val diffCallback = OffersDiffCallback(this.offers, offers)
        val diffResults = DiffUtil.calculateDiff(diffCallback)

        this.offers.clear()
        this.offers.addAll(offers)

        // Updates are dispatched only after the new items are stored, so any rebinding they
        // trigger reads the new list.
        diffResults.dispatchUpdatesTo(this)
    }

    private class OffersDiffCallback(
        private val oldItems: List<OfferItemViewModel>,
        private val newItems: List<OfferItemViewModel>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldItems.size

        override fun getNewListSize(): Int = newItems.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldItems[oldItemPosition]
            val newItem = newItems[newItemPosition]
            // Rows count as the same offer when their code, the offer's external identifier,
            // matches.
            return oldItem.code == newItem.code
        }

        /**
         * OfferItemViewModel does not override equals, so this is reference equality: a new
         * wrapper for an unchanged offer is reported as changed and is rebound.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldItems[oldItemPosition] == newItems[newItemPosition]
    }

    private inner class HeaderViewHolder(private val binding: OffersHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun setHeaderViewModel() {
            // Each bind sets the view model and the lifecycle owner again, and the layout's
            // bindings need the owner to observe flows.
            binding.viewModel = offersViewModel
            binding.lifecycleOwner = offersLifecycleOwner
        }
    }

    private inner class OfferViewHolder(private val binding: OfferItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun setOffer(offerItemViewModel: OfferItemViewModel) {
            // Each row gets its own offer wrapper but the same shared view model and lifecycle
            // owner as every other row.
            binding.offer = offerItemViewModel
            binding.viewModel = offersViewModel
            binding.lifecycleOwner = offersLifecycleOwner
        }
    }

    private inner class FooterViewHolder(
        private val binding: OffersFooterBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun setFooterViewModel() {
            binding.viewModel = offersViewModel
            binding.lifecycleOwner = offersLifecycleOwner
            // The nested provider-link binding takes the view model through its own
            // offersViewModel variable.
            binding.linkProviderOffer.offersViewModel = offersViewModel

            // The template's first format argument is the terms-of-use URL and the second is the
            // privacy policy URL. The formatted string is then parsed as HTML in legacy mode, so
            // any anchor tags become link spans.
            binding.tosPrivacyPolicy.text = HtmlCompat.fromHtml(
                String.format(
                    termsOfUseAndPrivacyPolicyText,
                    offersViewModel.termsOfUseUrl,
                    offersViewModel.privacyPolicyUrl
                ),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )

            // Each tapped URL is passed to the view model's onLegalLinkClicked.
            binding.tosPrivacyPolicy.handleUrlClicks { url ->
                offersViewModel.onLegalLinkClicked(url)
            }
        }
    }

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
        private const val TYPE_FOOTER = 2

        /**
         * Counts one header row and one footer row, and getItemCount, getItemViewType and
         * onBindViewHolder all derive positions from it.
         */
        private const val EXTRA_SIZE_NEEDED_FOR_HEADER_AND_FOOTER = 2
    }
}
