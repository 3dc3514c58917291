/*
 * Fills a list with a fixed number of placeholder rows, set by listSize, each inflated from the
 * skeleton layout. The rows carry no data, so binding does nothing and every position looks the
 * same.
 */
package com.norrivan.presentation.myList

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norrivan.presentation.databinding.MyListSkeletonItemBinding

/**
 * Adapter used to show MyList skeleton placeholder items
 */
class MyListSkeletonAdapter(
    private val listSize: Int
) : RecyclerView.Adapter<MyListSkeletonAdapter.MyListSkeletonItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyListSkeletonItemViewHolder =
        MyListSkeletonItemViewHolder(
            MyListSkeletonItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    /**
     * The count is fixed at construction, so showing a different number of placeholders needs a
     * new adapter; a size of 0 shows none.
     */
    override fun getItemCount(): Int = listSize

    override fun onBindViewHolder(holder: MyListSkeletonItemViewHolder, position: Int) {
        //no binding is needed in skeleton view holder
    }

    inner class MyListSkeletonItemViewHolder(binding: MyListSkeletonItemBinding) :
        RecyclerView.ViewHolder(binding.root)
}
