/*
 * Displays channel rows in a RecyclerView: each inflated row's data binding receives the shared
 * screen view model and one LiveTvItemViewModel from the held list, and submitList swaps that list
 * wholesale before redrawing.
 */
package com.norrivan.presentation.liveTV

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norrivan.presentation.databinding.LiveTvItemBinding

class LiveTvAdapter(
    private val liveTVViewModel: LiveTVContract.ViewModel
) : RecyclerView.Adapter<LiveTvAdapter.ItemViewHolder>() {

    private var channels = listOf<LiveTvItemViewModel>()

    inner class ItemViewHolder(private val binding: LiveTvItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun setChannelItem(channelItemViewModel: LiveTvItemViewModel) {
            binding.viewModel = liveTVViewModel
            binding.channel = channelItemViewModel
        }
    }

    override fun getItemCount() = channels.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ItemViewHolder {
        // attachToRoot is false because RecyclerView adds the row view itself.
        val binding = LiveTvItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)

        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.setChannelItem(channels[position])
    }

    fun submitList(channels: List<LiveTvItemViewModel>) {
        this.channels = channels
        // No diff is computed, so every row is rebound after the list swap.
        notifyDataSetChanged()
    }
}
