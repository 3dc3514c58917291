/*
 * Shows download rows in a RecyclerView, followed by a single footer row whenever at least one
 * download exists. Call setViewModel before any holder is created, because both holder kinds bind
 * that shared view model. Call setView before submitList or removeDownloadItem, because both
 * report an empty result to it. Each update replaces the whole backing array and refreshes every
 * row.
 */
package com.norrivan.presentation.myList.download

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norrivan.presentation.databinding.DownloadsFooterBinding
import com.norrivan.presentation.databinding.DownloadsItemBinding

class DownloadsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_FOOTER = 1

    }

    /**
     * Backing array for the item rows; the footer is not stored here and only lives in the row
     * count.
     */
    private var downloads = emptyArray<DownloadItemViewModel>()
    /**
     * Set through setViewModel; reading it before then throws, so it must be set before the first
     * onCreateViewHolder.
     */
    private lateinit var downloadViewModel: DownloadContract.ViewModel

    /**
     * Set through setView; it must be set before either list update, since both call
     * showEmptyState on an empty array.
     */
    private lateinit var downloadView: DownloadContract.View

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_FOOTER) {
            val binding = DownloadsFooterBinding.inflate(inflater, parent, false)
            RemoveAllViewHolder(binding)
        } else {
            val binding = DownloadsItemBinding.inflate(inflater, parent, false)
            DownloadViewHolder(binding, downloadViewModel)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DownloadViewHolder) {
            // Item rows map one-to-one to the array, so position 0..size-1 indexes downloads
            // directly.
            holder.setDownloadItemViewModel(downloads[position])
        } else {
            (holder as RemoveAllViewHolder).setFooterViewModel()
        }
    }

    /**
     * Any position past the array's last index is the footer, e.g. with 3 downloads position 3
     * gives TYPE_FOOTER.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position >= downloads.size) TYPE_FOOTER
        else TYPE_ITEM
    }

    /**
     * Adds one row for the footer, so 3 downloads give 4 rows; an empty array gives 0, hiding the
     * footer too.
     */
    override fun getItemCount(): Int {
        return if (downloads.isNotEmpty()) downloads.size + 1
        else 0
    }


    fun setViewModel(downloadViewModel: DownloadContract.ViewModel) {
        this.downloadViewModel = downloadViewModel
    }

    fun setView(downloadView: DownloadContract.View) {
        this.downloadView = downloadView
    }

    fun submitList(downloadItemViewModels: List<DownloadItemViewModel>) {
        downloads = downloadItemViewModels.toTypedArray()
        if (downloads.isEmpty()) {
            downloadView.showEmptyState()
        }
        notifyDataSetChanged()
    }


    /**
     * Matches by id rather than by reference, so a different instance with the same id still
     * removes the row, and every row sharing that id goes.
     */
    fun removeDownloadItem(downloadItemViewModel: DownloadItemViewModel) {
        downloads = downloads
            .filter { it.id != downloadItemViewModel.id }
            .toTypedArray()
        if (downloads.isEmpty()) {
            downloadView.showEmptyState()
        }
        notifyDataSetChanged()
    }

    private inner class DownloadViewHolder(
        private val binding: DownloadsItemBinding,
        private val downloadViewModel: DownloadContract.ViewModel
    ) : RecyclerView.ViewHolder(binding.root) {

        fun setDownloadItemViewModel(downloadItem: DownloadItemViewModel) {
            binding.viewModel = downloadViewModel
            binding.downloadItem = downloadItem
        }
    }

    /**
     * Binds the adapter's own view model, which is why it is an inner class and reads the outer
     * field.
     */
    private inner class RemoveAllViewHolder(private val binding: DownloadsFooterBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun setFooterViewModel() {
            binding.viewModel = downloadViewModel
        }
    }

}
