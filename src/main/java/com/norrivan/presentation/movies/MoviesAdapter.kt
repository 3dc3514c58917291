/*
 * Feeds paged collection items into movie rows. Each bound row gets a MovieItem wrapper for its
 * data binding, plus a click handler. That handler passes a fresh wrapper and the row's current
 * adapter position to the listener set through setOnItemClickListener. Rows are matched by id, and
 * their contents are compared by full equality.
 */
package com.norrivan.presentation.movies

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.norrivan.domain.model.MovieCollectionItem
import com.norrivan.presentation.databinding.MovieItemBinding

class MoviesAdapter: PagingDataAdapter<MovieCollectionItem, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * Defaults to a no-op, so taps before a listener is set do nothing.
     */
    private var onItemClickListener: (MovieItem, Int) -> Unit = { _, _ -> }
    fun setOnItemClickListener(onItemClick: (MovieItem, Int) -> Unit) {
        onItemClickListener = onItemClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding: MovieItemBinding = MovieItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return MovieViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is MovieViewHolder) {
            // getItem can return null while a paging placeholder is shown, and MovieItem turns
            // that into empty fields.
            holder.setCollectionItem(getItem(position), onItemClickListener)
        }
    }


    private inner class MovieViewHolder(private val binding: MovieItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun setCollectionItem(collectionItem: MovieCollectionItem?, onClick: (MovieItem, Int) -> Unit) {
            binding.movie = MovieItem(collectionItem)
            binding.layout.setOnClickListener {
                // bindingAdapterPosition is read at tap time, so it reflects any moves since the
                // row was bound.
                onClick(MovieItem(collectionItem), bindingAdapterPosition)
            }
        }
    }

    companion object{
        private val diffCallback = object : DiffUtil.ItemCallback<MovieCollectionItem>() {
            override fun areItemsTheSame(oldItem: MovieCollectionItem, newItem: MovieCollectionItem): Boolean =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: MovieCollectionItem, newItem: MovieCollectionItem): Boolean =
                oldItem == newItem
        }
    }

}
