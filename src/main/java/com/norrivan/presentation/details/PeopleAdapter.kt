/*
 * RecyclerView adapter that binds a list of Person values to inflated PersonItemBinding rows. Each
 * row receives the adapter's layoutDirection value unchanged, plus a click callback that gets the
 * person's name.
 */
package com.norrivan.presentation.details

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norrivan.domain.model.Person
import com.norrivan.presentation.databinding.PersonItemBinding

class PeopleAdapter(
    context: Context,
    private val people: List<Person>,
    private val layoutDirection: Int = 3
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemClickListener: (String) -> Unit = {}

    private val layoutInflater = context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val binding = PersonItemBinding.inflate(layoutInflater, parent, false)
        return PersonViewHolder(binding)
    }

    /**
     * The callback is captured when a row is bound, so rows bound before this call keep the
     * previous callback until they are rebound.
     */
    fun setOnItemClickListener(onItemClick: (String) -> Unit) {
        onItemClickListener = onItemClick
    }

    /**
     * onCreateViewHolder only ever creates a PersonViewHolder, so the safe cast always succeeds
     * here.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        (holder as? PersonViewHolder)?.setPerson(people[position], onItemClickListener)
    }

    override fun getItemCount() = people.size

    private inner class PersonViewHolder(
        val binding: PersonItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun setPerson(person: Person, onClick: (String) -> Unit) {
            binding.person = person
            binding.layoutDirection = layoutDirection
            // Clicks on layout_2 report the person's name, not an id.
            binding.layout_2.setOnClickListener { onClick(person.name) }
        }
    }
}
