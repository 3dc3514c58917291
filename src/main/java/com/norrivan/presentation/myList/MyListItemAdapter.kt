/*
 * Shows a paged list of My List entries followed by one footer row, but only when the list has at
 * least one entry. getItemCount stores the paged count in actualItemCount, which getItemViewType
 * then uses to split positions into items and the footer, so the view-type lookup depends on the
 * count having been read first. Each bound entry is converted to the domain model and wrapped in a
 * MyListItem whose callbacks send remove, open and play actions to the click handler. The footer
 * binds that same handler as its viewModel variable.
 */
package com.norrivan.presentation.myList

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.norrivan.domain.model.MyListCollectionItem
import com.norrivan.presentation.BR
import com.norrivan.presentation.databinding.MyListFooterBinding
import com.norrivan.presentation.databinding.MyListItemBinding
import com.norrivan.presentationcommon.entities.MyListCollectionItemEntity

/*
 * Adapter which displays either a My List collection item or a footer item.
 */
class MyListItemAdapter(
    private val clickHandler: MyListContract.ClickHandler?
) : androidx.paging.PagedListAdapter<MyListCollectionItemEntity, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * Paged entry count cached from the last getItemCount call; any position at or above it is the
     * footer.
     */
    private var actualItemCount : Int = 0

    override fun getItemCount(): Int {
        actualItemCount = super.getItemCount()

        var count = actualItemCount

        // An empty list gets no footer: 0 entries give a count of 0, while 5 entries give 6, with
        // the footer at position 5.
        if (actualItemCount > 0) {
            // Footer view will be shown always at last item.
            count += 1
        }

        return count
    }

    override fun getItemViewType(position: Int): Int {

        return if (position < actualItemCount) {
            TYPE_ITEM
        } else {
            TYPE_FOOTER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_ITEM) {
            MyListViewHolder(
                MyListItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        } else {
            FooterViewHolder(
                MyListFooterBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyListViewHolder) {
            // getItem returns null for a page not yet loaded. The holder is then cleared.
            val item = getItem(position)
            if (item != null) {
                holder.setCollectionItem(item.toListCollectionItem())
            } else {
                DataBindingUtil.getBinding<MyListItemBinding>(holder.itemView)?.myListItem = null
            }
        } else {
            (holder as FooterViewHolder).setFooter()
        }
    }

    inner class MyListViewHolder(
        private val binding: MyListItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun setCollectionItem(myListCollectionItem: MyListCollectionItem) {

            // bindingAdapterPosition is read inside the click lambda, so it is the holder's
            // position when the click happens, not when the row was bound.
            binding.myListItem = MyListItem(
                myListCollectionItem,
                onRemoveItem = { clickHandler?.delete(listOf(myListCollectionItem.id)) },
                onItemClicked = {
                    clickHandler?.navigate(
                        bindingAdapterPosition,
                        myListCollectionItem
                    )
                },
                onPlayClicked = { clickHandler?.onPlayClicked(myListCollectionItem) }
            )
        }
    }

    private inner class FooterViewHolder(private val binding: MyListFooterBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun setFooter() {
            // The click handler is assigned to the layout's viewModel variable, or null when the
            // adapter was built without one.
            binding.setVariable(BR.viewModel, clickHandler)
        }
    }

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_FOOTER = 1

        private val diffCallback = object : DiffUtil.ItemCallback<MyListCollectionItemEntity>() {

            override fun areItemsTheSame(
                oldItem: MyListCollectionItemEntity,
                newItem: MyListCollectionItemEntity
            ): Boolean {
                return oldItem.id == newItem.id
            }

            // Contents count as unchanged when titles match, so a change to any other field alone
            // does not trigger a rebind of the row.
            override fun areContentsTheSame(
                oldItem: MyListCollectionItemEntity,
                newItem: MyListCollectionItemEntity
            ): Boolean {
                return oldItem.title == newItem.title
            }
        }
    }
}
