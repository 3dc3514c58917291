/*
 * Shows a paged list of collection items in a RecyclerView. Each row is inflated from
 * CollectionItemBinding, bound to its item, and sends taps on layout_2 to a listener set by the
 * caller. Paging treats items with the same id as the same row, and uses full equality to decide
 * whether that row's content changed.
 */
package com.norrivan.presentation.collection

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentation.databinding.CollectionItemBinding

internal class CollectionAdapter :
    PagingDataAdapter<CollectionItem, RecyclerView.ViewHolder>(CollectionsDiffCallBack()) {

    /**
     * Starts as a no-op. Each row takes the listener held at bind time, so rows bound before a new
     * listener is set keep the old one until they are rebound.
     */
    private var onItemClickListener: (CollectionItem) -> Unit = {}

    fun setOnItemClickListener(onItemClick: (CollectionItem) -> Unit) {
        this.onItemClickListener = onItemClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding =
            CollectionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> getItem(position)?.let {
                holder.setCollectionItem(collectionItem = it, onItemClickListener)
            }
        }
    }

    private inner class ItemViewHolder(private val binding: CollectionItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun setCollectionItem(collectionItem: CollectionItem, onClick: (CollectionItem) -> Unit) {
            binding.collectionItem = collectionItem
            // The click closure captures this exact item, and the listener is replaced on every
            // bind, so a recycled holder never reports a stale item.
            binding.layout_2.setOnClickListener { onClick(collectionItem) }
        }
    }

    private class CollectionsDiffCallBack : DiffUtil.ItemCallback<CollectionItem>() {
        override fun areItemsTheSame(
            oldItem: CollectionItem,
            newItem: CollectionItem
        ): Boolean = oldItem.id == newItem.id

        override fun areContentsTheSame(
            oldItem: CollectionItem,
            newItem: CollectionItem
        ): Boolean = oldItem == newItem
    }
}
