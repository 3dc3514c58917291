/*
 * Renders nullable ItemViewModel entries as settings_item rows through data binding. Each row's
 * binding is kept in its view tag, so a recycled row reuses it instead of inflating again.
 */
package com.norrivan.presentation.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.databinding.DataBindingUtil
import com.norrivan.presentation.R
import com.norrivan.presentation.databinding.SettingsItemBinding

class SettingsCollectionAdapter (context: Context, settings: List<ItemViewModel?>)
    : ArrayAdapter<ItemViewModel?>(context, R.layout.settings_item, settings){

    private val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // attachToRoot is false because the list view attaches the returned row itself.
        val binding: SettingsItemBinding =
            (convertView?.tag as? SettingsItemBinding) ?: DataBindingUtil.inflate(layoutInflater, R.layout.settings_item, parent, false)
        binding.root.tag = binding
        // getItem may return null, and the binding then receives a null view model.
        binding.viewModel = getItem(position)

        return binding.root
    }
}
