/*
 * Shows paged CollectionItems in a RecyclerView, each bound to a SearchItemBinding through a
 * SearchItem wrapper. The companion's diff callback decides which rows change. onBindViewHolder
 * hands each holder the click listener set at that moment, so a listener set later reaches a row
 * only when it is bound again.
 */
package com.norrivan.presentation.search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentation.databinding.SearchItemBinding

class SearchAdapter : PagingDataAdapter<CollectionItem, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<CollectionItem>() {
            override fun areItemsTheSame(oldItem: CollectionItem, newItem: CollectionItem): Boolean = oldItem.id == newItem.id

            // Only title is compared, so items with equal id and title count as unchanged and the
            // row is not redrawn.
            override fun areContentsTheSame(oldItem: CollectionItem, newItem: CollectionItem): Boolean = oldItem.title == newItem.title
        }
    }

    private var onItemClickListener: (SearchItem, position: Int) -> Unit =
            { _, _ ->
                //no op
            }

    fun setOnItemClickListener(onItemClick: (searchItem: SearchItem, position: Int) -> Unit) {
        this.onItemClickListener = onItemClick
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            LayoutInflater.from(parent.context).let { inflater ->
                SearchItemBinding.inflate(inflater, parent, false).let { binding -> SearchViewHolder(binding) }
            }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only SearchViewHolder is bound, and any other holder type is left untouched.
        when (holder) {
            is SearchViewHolder -> holder.setCollectionItem(getItem(position), onItemClickListener)
        }
    }

    private inner class SearchViewHolder(private val binding: SearchItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun setCollectionItem(collectionItem: CollectionItem?, onClick: (SearchItem, position: Int) -> Unit) {
            // getItem can return null for a placeholder, and that null is passed to SearchItem as
            // is.
            SearchItem(collectionItem).also { searchItem ->
                binding.searchItem = searchItem

                binding.layout.setOnClickListener {
                    // bindingAdapterPosition is read when the click happens, so it gives the row's
                    // position at that time.
                    onClick(SearchItem(collectionItem), bindingAdapterPosition)
                }
            }
        }
    }
}
