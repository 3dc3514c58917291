/*
 * Binds paged Collections to home rows, each row holding its own horizontal RecyclerView of items.
 * On bind, a row wraps its Collection in a HomeCollection and gives the inner list a fresh layout
 * manager. It also picks an items adapter by display type and device. The outer click callback is
 * handed to each row when the row is created and passed down to the items adapters, which call it
 * with the item, its position and the collection short name.
 */
package com.norrivan.presentation.home

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrivan.domain.model.DisplayType
import com.norrivan.domain.model.Collection
import com.norrivan.domain.model.DeviceType
import com.norrivan.presentation.R
import com.norrivan.presentation.databinding.HomeCollectionBinding

class HomeCollectionsAdapter(
    private val context: Context,
    private val deviceType: DeviceType
) : PagingDataAdapter<Collection, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * Defaults to a no-op. Each row copies the current value when it is created, so this must be
     * set before rows are created for them to see it.
     */
    private var onItemClickListener: (
        collectionItem: HomeCollectionItem,
        position: Int,
        collectionName: String
    ) -> Unit = { _, _, _ -> }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HomeCollectionViewHolder -> holder.setCollection(getItem(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding =
            HomeCollectionBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return HomeCollectionViewHolder(binding, context, onItemClickListener)
    }

    fun setOnItemClickListener(
        onItemClick: (
            collectionItem: HomeCollectionItem,
            position: Int,
            collectionName: String
        ) -> Unit
    ) {
        onItemClickListener = onItemClick
    }

    private inner class HomeCollectionViewHolder(
        private val binding: HomeCollectionBinding,
        private val context: Context,
        private val onClick: (
            collectionItem: HomeCollectionItem,
            position: Int,
            collectionName: String
        ) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Declared before the init block so it is already set when the snap helper attaches to it.
         */
        private val itemsView: RecyclerView =
            itemView.findViewById<RecyclerView>(R.id.home_collection_items)!!
        private val snapHelper = OffsetSnapHelper(context)


        init {
            setupLinearSnapHelper()
        }

        fun setCollection(collection: Collection?) {
            collection?.let {
                setupRecycleView()
                setRecycleViewAdapter(collection)
            }
        }

        private fun setupRecycleView() {
            itemsView.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            itemsView.itemAnimator = DefaultItemAnimator()
            // Uses the larger paging touch slop, so a sideways drag must travel further before
            // this row starts scrolling.
            itemsView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING)
        }

        private fun setRecycleViewAdapter(collection: Collection) {
            // A new HomeCollection, and with it a new items adapter, is built on every bind, so
            // item images are picked afresh each time.
            val homeCollection = HomeCollection(collection, deviceType)
            binding.collection = homeCollection

            // Phones with focus (2:3) rows get the vertical item layout, matching the vertical poster
            // image that HomeCollectionItem picks for that case. Tablets and other ratios use the
            // horizontal layout.
            if (collection.displayConfiguration.phone.displayType == DisplayType.FOCUS && deviceType == DeviceType.PHONE) {
                itemsView.adapter = VerticalHomeCollectionItemsAdapter(onClick).apply {
                    setCollection(homeCollection)
                }
            } else {
                itemsView.adapter = HorizontalHomeCollectionItemsAdapter(onClick).apply {
                    setCollection(homeCollection)
                }
            }
        }

        private fun setupLinearSnapHelper() {
            snapHelper.attachToRecyclerView(itemsView)
        }

    }

    companion object {
        /**
         * Both checks return false, so DiffUtil treats every old and new Collection as different
         * items, and each submitted page rebinds every row.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<Collection>() {
            override fun areItemsTheSame(
                oldItem: Collection,
                newItem: Collection
            ) = false

            override fun areContentsTheSame(
                oldItem: Collection,
                newItem: Collection
            ) = false

        }
    }

}
