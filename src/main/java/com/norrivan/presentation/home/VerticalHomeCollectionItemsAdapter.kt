/*
 * Shows the items of one HomeCollection as rows of a RecyclerView. setCollection swaps in the item
 * list and the collection's short name, then redraws every row. Each row binds its item through
 * data binding, and a tap passes the item, its bound position and the short name to onClick.
 */
package com.norrivan.presentation.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norrivan.presentation.databinding.VerticalHomeCollectionItemBinding

class VerticalHomeCollectionItemsAdapter(
    private val onClick: (HomeCollectionItem, Int, String) -> Unit
) : RecyclerView.Adapter<VerticalHomeCollectionItemsAdapter.VerticalCollectionItemViewHolder>() {

    private var homeCollectionItemList: List<HomeCollectionItem> = emptyList()
    private var collectionShortName :String = ""

    inner class VerticalCollectionItemViewHolder(private val binding: VerticalHomeCollectionItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun setCollectionItem(homeCollectionItem: HomeCollectionItem, position: Int, onClick: (HomeCollectionItem, Int, String) -> Unit) {
            binding.collectionItem = homeCollectionItem
            binding.verticalHomeCollectionItemLayout.setOnClickListener {
                // collectionShortName is read from the adapter at tap time, so it is the latest
                // collection's name, while position is the value captured at bind time.
                onClick(homeCollectionItem, position, collectionShortName)
            }
        }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerticalCollectionItemViewHolder {
        val binding = VerticalHomeCollectionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VerticalCollectionItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: VerticalCollectionItemViewHolder, position: Int) {
        holder.setCollectionItem(homeCollectionItemList[position],position ,onClick)
    }

    override fun getItemCount(): Int = homeCollectionItemList.size

    fun setCollection(collection: HomeCollection) {
        homeCollectionItemList = collection.items
        collectionShortName = collection.shortName
        // Every row is rebound, since the whole list and short name may have changed.
        notifyDataSetChanged()
    }
}
