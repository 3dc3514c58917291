/*
 * Feeds an ExpandableListView with FAQ collections as groups and their articles as children, plus
 * an optional last row that opens the message center. addCollections replaces the groups and
 * showMessageCenter enables that footer, and each is followed by notifyDataSetChanged. The footer
 * sits at the position just past the last collection.
 */
package com.norrivan.presentation.faq

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

import com.norrivan.domain.model.AspectRatioType
import com.norrivan.domain.model.Collection
import com.norrivan.domain.model.DisplayConfiguration
import com.norrivan.domain.model.ImageType
import com.norrivan.domain.model.MobileInfo
import com.norrivan.presentation.R
import com.norrivan.presentation.databinding.FaqArticleBinding
import com.norrivan.presentation.databinding.FaqGroupBinding
import com.norrivan.presentation.feedback.MessageCenterActivityArgs

class FaqCollectionAdapter(private val context: Context) : BaseExpandableListAdapter() {

    private val layoutInflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Replaced as a whole by addCollections; a null input leaves it empty.
     */
    private val collections = arrayListOf<GroupViewModel>()
    /**
     * Once true, getGroupCount adds one footer position; nothing here sets it back to false.
     */
    private var canShowMessageCenter = false

    override fun getGroup(groupPosition: Int): GroupViewModel {
        return collections[groupPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        // Listed groups use their collection's id, which keeps ids stable as hasStableIds
        // promises. Any other position, such as the footer, uses the position itself, so with
        // three collections the footer at position 3 gets id 3.
        return (when (groupPosition) {
            in 0..collections.lastIndex -> {
                collections[groupPosition]
            }
            // Placeholder group so that ids can be produced for positions outside the list, e.g. the footer
            else -> GroupViewModel(
                Collection(
                    id = groupPosition,
                    shortName = "",
                    title = "",
                    description = "",
                    displayConfiguration = DisplayConfiguration(),
                    image = ""
                )
            )
        }).id.toLong()
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return collections[groupPosition].items.size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): ArticleViewModel {
        return collections[groupPosition].items[childPosition]
    }

    override fun getGroupCount(): Int {
        return collections.size + if (canShowMessageCenter) 1 else 0
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        return FaqArticleBinding.inflate(layoutInflater, parent, false).apply {
            viewModel = getChild(groupPosition, childPosition)
            executePendingBindings()
            // LinkMovementMethod lets links in the article description respond to taps; the call
            // is skipped if the layout lacks that view.
            root.findViewById<TextView>(R.id.faq_article_description)?.apply {
                movementMethod = LinkMovementMethod.getInstance()
            }
        }.root
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // The footer is checked first because there is no collection behind its position for
        // groupView to bind.
        return when (isFooter(groupPosition)) {
            true -> {
                layoutInflater.inflate(R.layout.faq_footer, parent, false).apply {
                    setOnClickListener {
                        // Each tap opens the message center with the adapter's context.
                        MessageCenterActivityArgs(context).launch()
                    }
                }
            }
            false -> {
                groupView(groupPosition, isExpanded, convertView, parent)
            }
        }
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return collections[groupPosition].items[childPosition].id.toLong()
    }

    fun addCollections(groupViewModel: List<GroupViewModel>?) {
        collections.clear()
        collections.addAll(groupViewModel ?: emptyList())
        notifyDataSetChanged()
    }

    fun showMessageCenter() {
        canShowMessageCenter = true
        notifyDataSetChanged()
    }

    private fun groupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // Only a recycled view tagged with a group binding is reused. A recycled footer view has
        // no such tag, so a new group layout is inflated instead.
        val binding: FaqGroupBinding = if (convertView != null && convertView.tag is FaqGroupBinding) {
            convertView.tag as FaqGroupBinding
        } else {
            FaqGroupBinding.inflate(layoutInflater, parent, false)
        }
        binding.groupViewModel = getGroup(groupPosition)
        binding.isExpanded = isExpanded
        // This tag lets later calls recognise and reuse the view.
        binding.root.tag = binding
        binding.executePendingBindings()
        return binding.root
    }

    /**
     * With three collections only position 3 is the footer, and getGroupCount reaches that
     * position only after showMessageCenter.
     */
    private fun isFooter(groupPosition: Int): Boolean {
        return collections.size == groupPosition
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
