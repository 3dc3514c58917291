/*
 * Feeds a RecyclerView a fixed set of 15 placeholder rows, each inflated from the skeleton item
 * layout and never filled with data.
 */
package com.norrivan.presentation.search

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norrivan.presentation.databinding.SearchSkeletonItemBinding

class SearchSkeletonAdapter : RecyclerView.Adapter<SearchSkeletonAdapter.SearchSkeletonItemViewHolder>() {

    /**
     * Holds only Unit entries, since the rows carry no data and the list's size is what sets the
     * row count.
     */
    private var skeletonItemList = ArrayList<Unit>(15)

    init {
        repeat(15) {
            skeletonItemList.add(Unit)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SearchSkeletonItemViewHolder {
        val binding =
            SearchSkeletonItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SearchSkeletonItemViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return skeletonItemList.size
    }

    /**
     * Left empty because the skeleton layout is static, so every recycled row looks the same
     * without binding.
     */
    override fun onBindViewHolder(holder: SearchSkeletonItemViewHolder, position: Int) {

    }

    inner class SearchSkeletonItemViewHolder(private val binding: SearchSkeletonItemBinding) :
        RecyclerView.ViewHolder(binding.root)
}
