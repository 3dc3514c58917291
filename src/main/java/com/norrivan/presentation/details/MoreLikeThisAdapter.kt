/*
 * ListView adapter that renders MoreLikeThisItem rows through data binding, keeping each row's
 * binding in its view tag for reuse.
 */
package com.norrivan.presentation.details

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.databinding.DataBindingUtil
import com.norrivan.presentation.R
import com.norrivan.presentation.databinding.MoreLikeThisItemBinding

class MoreLikeThisAdapter(context: Context, items: List<MoreLikeThisItem>) :
    ArrayAdapter<MoreLikeThisItem>(context, R.layout.more_like_this_item, items) {
    private var onItemClickListener: (Int) -> Unit = {}
    private val layoutInflater = context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row carries its binding in its tag and is rebound rather than reinflated; a
        // null or untagged view gets a fresh inflation.
        var binding = convertView?.tag as? MoreLikeThisItemBinding
        if (binding == null) {
            // attachToRoot is false because the list adds the returned view itself.
            binding = DataBindingUtil
                .inflate(
                    layoutInflater,
                    R.layout.more_like_this_item,
                    parent, false
                )
        }

        val root = binding.root
        // Storing the binding on the root lets a later getView that receives this view as
        // convertView find it.
        root.tag = binding
        binding.moreLikeThisItem = getItem(position)
        return root
    }

    fun setOnItemClickListener(onItemClick: (Int) -> Unit) {
        onItemClickListener = onItemClick
    }
}
