/*
 * Shows a fixed set of placeholder rows inflated from the skeleton layout. The items carry no
 * data, so binding does nothing and only the list's size matters.
 */
package com.norrivan.presentation.movies

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norrivan.presentation.databinding.MovieSkeletonItemBinding

class MoviesSkeletonAdapter : RecyclerView.Adapter<MoviesSkeletonAdapter.MoviesSkeletonItemViewHolder>() {

    /**
     * Fifteen Unit entries serve only to set the row count that getItemCount returns.
     */
    private var skeletonItemList: MutableList<Unit> = MutableList(15) { Unit }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoviesSkeletonItemViewHolder {
        val binding: MovieSkeletonItemBinding = MovieSkeletonItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return MoviesSkeletonItemViewHolder(binding)
    }

    override fun getItemCount(): Int = skeletonItemList.size

    /**
     * Left empty because skeleton rows show nothing per item.
     */
    override fun onBindViewHolder(holder: MoviesSkeletonItemViewHolder, position: Int) { }


    inner class MoviesSkeletonItemViewHolder(private val binding: MovieSkeletonItemBinding) : RecyclerView.ViewHolder(binding.root)
}
