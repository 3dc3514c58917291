/*
 * Shows EpisodeViewModel rows in a RecyclerView through data binding. setEpisodes diffs the held
 * list against a new one, replaces the contents and then dispatches the diff, so only changed rows
 * are animated and rebound. Rows count as the same item when their titles match, and as unchanged
 * when progress and play icon match.
 */
package com.norrivan.presentation.details.series

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.norrivan.presentation.databinding.EpisodeItemBinding

class EpisodesAdapter() : RecyclerView.Adapter<EpisodesAdapter.EpisodeViewHolder>() {

    /**
     * The adapter owns this list and changes it only in setEpisodes.
     */
    private val seasonEpisodes = mutableListOf<EpisodeViewModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding  = EpisodeItemBinding.inflate(layoutInflater, parent, false)
        return EpisodeViewHolder(binding)
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        // Binds the same view model to the root layout and to both included layouts.
        holder.episode(seasonEpisodes[position])
    }

    override fun getItemCount(): Int {
        return seasonEpisodes.size
    }

    fun setEpisodes(episodes : List<EpisodeViewModel>){
        // The callback holds a reference to seasonEpisodes itself, so the diff must be computed
        // before the clear; reversing the order would diff against an empty list.
        val result = DiffUtil.calculateDiff(EpisodeDiffCallback(seasonEpisodes, episodes))
        seasonEpisodes.clear()
        seasonEpisodes.addAll(episodes)
        // Dispatched after the list is replaced, so getItemCount already reports the new size when
        // notifications fire.
        result.dispatchUpdatesTo(this)
    }

    inner class EpisodeViewHolder(private val binding : EpisodeItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun episode(episode : EpisodeViewModel){
            binding.episode = episode
            binding.episodeDetails.episode = episode
            binding.episodeImage.episode = episode
        }
    }

    inner class EpisodeDiffCallback(private val oldItems: List<EpisodeViewModel>, private val newItems : List<EpisodeViewModel>) : DiffUtil.Callback(){
        override fun getOldListSize(): Int { return oldItems.size }

        override fun getNewListSize(): Int { return newItems.size}

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Two episodes with the same title are treated as one row.
            return oldItems[oldItemPosition].title == newItems[newItemPosition].title
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Other fields are not compared, so rows that differ only in them are not rebound.
            return oldItems[oldItemPosition].progress == newItems[newItemPosition].progress &&
                    oldItems[oldItemPosition].playDrawable == newItems[newItemPosition].playDrawable
        }
    }
}
