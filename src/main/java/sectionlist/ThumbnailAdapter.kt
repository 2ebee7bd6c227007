package sectionlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter over a list of items that inflates [layoutId] for each row and lets
 * [itemClickListener] fill the row and handle taps on it.
 */
open class ThumbnailAdapter<T>(
    val items: List<T>,
    @LayoutRes val layoutId: Int,
    val itemClickListener: ItemClickListener<T>
) : RecyclerView.Adapter<ThumbnailAdapter.ViewHolder>() {

    interface ItemClickListener<T> {
        fun onItemClick(position: Int)
        fun bindItem(itemView: View, item: T, position: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        itemClickListener.bindItem(holder.itemView, items[position], position)
        holder.itemView.setOnClickListener { itemClickListener.onItemClick(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = items.size
}
