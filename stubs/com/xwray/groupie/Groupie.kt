// Stand-in for the Groupie library (com.xwray.groupie), which the registry does not serve: a small
// working RecyclerView adapter of items, with only the members this program calls.
package com.xwray.groupie

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class GroupieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

/** One row of a GroupAdapter: its layout, how it binds and how many grid spans it takes. */
abstract class Item<VH : GroupieViewHolder> {
    abstract fun getLayout(): Int
    abstract fun bind(viewHolder: VH, position: Int)
    open fun getSpanSize(spanCount: Int, position: Int): Int = spanCount

    @Suppress("UNCHECKED_CAST")
    open fun createViewHolder(itemView: View): VH = GroupieViewHolder(itemView) as VH
}

/** A RecyclerView adapter over a list of items; each item's layout is its view type. */
class GroupAdapter<VH : GroupieViewHolder> : RecyclerView.Adapter<VH>() {
    private val items = ArrayList<Item<*>>()

    var spanCount = 1

    val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int = items[position].getSpanSize(spanCount, position)
    }

    fun getItem(position: Int): Item<*> = items[position]

    fun add(item: Item<*>) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun addAll(newItems: Collection<Item<*>>) {
        val start = items.size
        items.addAll(newItems)
        notifyItemRangeInserted(start, newItems.size)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /** Replaces the items with the given ones. */
    fun update(newItems: Collection<Item<*>>) {
        // Groupie diffs the old and new items with DiffUtil and notifies only the changes; this
        // stub instead replaces everything and notifies a full data-set change.
        val copy = ArrayList(newItems)
        items.clear()
        items.addAll(copy)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].getLayout()

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return (items.first { it.getLayout() == viewType } as Item<VH>).createViewHolder(itemView)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: VH, position: Int) {
        (items[position] as Item<VH>).bind(holder, position)
    }
}
