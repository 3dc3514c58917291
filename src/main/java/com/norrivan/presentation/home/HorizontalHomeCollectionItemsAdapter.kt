/*
 * Shows one HomeCollection's items as a flat list. It rebinds everything whenever a new collection
 * is set and forwards item taps to the supplied callback.
 */
package com.norrivan.presentation.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norrivan.presentation.databinding.HorizontalHomeCollectionItemBinding

class HorizontalHomeCollectionItemsAdapter(
    private val onClick: (collectionItem: HomeCollectionItem, position: Int, collectionName: String) -> Unit
) :
    RecyclerView.Adapter<HorizontalHomeCollectionItemsAdapter.HorizontalCollectionItemViewHolder>() {

    /**
     * Empty until setCollection is called, so no items are shown before then.
     */
    private var homeCollectionItemList: List<HomeCollectionItem> = emptyList()
    private var collectionShortName: String = ""

    override fun getItemCount(): Int {
        return homeCollectionItemList.size
    }

    override fun onBindViewHolder(
        holder: HorizontalCollectionItemViewHolder,
        position: Int
    ) {
        // Indexes into the list set by setCollection; getItemCount keeps position within its
        // bounds.
        holder.setCollectionItem(homeCollectionItemList[position], position, onClick)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): HorizontalCollectionItemViewHolder {
        val binding = HorizontalHomeCollectionItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return HorizontalCollectionItemViewHolder(binding)
    }

    fun setCollection(collection: HomeCollection) {
        homeCollectionItemList = collection.items
        collectionShortName = collection.shortName
        // A full refresh with no diffing. Every visible item is rebound, and positions captured by
        // earlier binds are replaced.
        notifyDataSetChanged()
    }

    inner class HorizontalCollectionItemViewHolder(private val binding: HorizontalHomeCollectionItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun setCollectionItem(
            homeCollectionItem: HomeCollectionItem,
            position: Int,
            onClick: (collectionItem: HomeCollectionItem, position: Int, collectionName: String) -> Unit
        ) {
            binding.collectionItem = homeCollectionItem
            // The position is the one captured at bind time, while the collection name is read
            // from the adapter at tap time.
            binding.verticalHomeCollectionItemLayout.setOnClickListener {
                onClick(homeCollectionItem, position, collectionShortName)
            }
        }
    }
}
