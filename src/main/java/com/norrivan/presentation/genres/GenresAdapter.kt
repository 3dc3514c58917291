/*
 * Turns genre items into list rows through data binding, reusing recycled rows via a binding kept
 * in the view tag. The selected item is drawn larger in one accent colour, the rest smaller in
 * another.
 */
package com.norrivan.presentation.genres

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.norrivan.presentation.R
import com.norrivan.presentation.databinding.GenreItemBinding

class GenresAdapter(
    context: Context,
    genres: List<GenreItem>
) : ArrayAdapter<GenreItem>(context, R.layout.genre_item, genres) {
    private val layoutInflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // A new row, or a view whose tag is not a binding, gives null here and forces inflation.
        var binding = convertView?.tag as? GenreItemBinding

        if (binding == null) {
            binding = DataBindingUtil.inflate(
                layoutInflater,
                R.layout.genre_item,
                parent,
                false
            )
        }

        // Storing the binding on the root lets the next recycle of this view find it.
        binding.root.tag = binding
        binding.genre = getItem(position)

        // A recycled row keeps its previous styling, so both branches set both colour and size.
        when {
            // A null item is styled as unselected.
            getItem(position)?.selected == true ->
                setTextSizeAndColor(
                    binding,
                    R.color.accent1b,
                    R.dimen.movies_selected_genre_textSize
                )
            else ->
                setTextSizeAndColor(
                    binding,
                    R.color.accent2,
                    R.dimen.movies_genre_textSize
                )
        }

        return binding.root
    }

    /**
     * Worked example: a 24px dimension at density 1.5 sets a text size of 16.
     */
    private fun setTextSizeAndColor(
        binding: GenreItemBinding,
        color: Int,
        size: Int
    ) = with(binding) {
        genresText.setTextColor(
            ContextCompat.getColor(
                genresText.context,
                color
            )
        )

        // Dimension is in pixels; convert back to sp for setTextSize
        genresText.textSize = genresText
            .context
            .resources
            .getDimension(size) / genresText.context.resources.displayMetrics.density
    }
}
