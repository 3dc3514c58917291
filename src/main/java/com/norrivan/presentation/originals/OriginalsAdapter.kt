/*
 * Shows paged CollectionItem entries in a RecyclerView, binding each one to an
 * OriginalsItemBinding through an OriginalsItem wrapper. Paging treats two items as the same row
 * when their ids match, and as unchanged only when they are equal, so an edited item is rebound in
 * place. The click listener set on the adapter is passed to each holder when it binds, and a click
 * reports a fresh wrapper along with the holder's current position.
 */
package com.norrivan.presentation.originals

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentation.databinding.OriginalsItemBinding

class OriginalsAdapter : PagingDataAdapter<CollectionItem, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
        /**
         * Two items with the same id but unequal fields count as one row with changed contents, so
         * that row is rebound rather than removed and reinserted.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<CollectionItem>() {
            override fun areItemsTheSame(oldItem: CollectionItem, newItem: CollectionItem): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: CollectionItem, newItem: CollectionItem) = oldItem == newItem
        }
    }

    /**
     * Starts as a no-op, so clicks before setOnItemClickListener is called do nothing.
     */
    private var onItemClickListener: (OriginalsItem, Int) -> Unit = { _, _ -> }

    fun setOnItemClickListener(onItemClick: (OriginalsItem, Int) -> Unit) {
        onItemClickListener = onItemClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = OriginalsItemBinding.inflate(inflater, parent, false)
        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            // getItem can return null for a placeholder, and the holder wraps it anyway, so every
            // field falls back to OriginalsItem's defaults.
            holder.setCollectionItem(getItem(position), onItemClickListener)
        }
    }

    private inner class ItemViewHolder(private val binding: OriginalsItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun setCollectionItem(collectionItem: CollectionItem?, onClick: (collectionItem: OriginalsItem, pos: Int) -> Unit) {
            binding.item = OriginalsItem(collectionItem)
            // bindingAdapterPosition is read when the click happens, not at bind time, so it
            // reflects later moves; it is NO_POSITION (-1) once the holder is detached.
            binding.layout.setOnClickListener { onClick(OriginalsItem(collectionItem), bindingAdapterPosition) }
        }
    }
}
