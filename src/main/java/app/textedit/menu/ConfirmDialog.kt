/*
 * A RecyclerView adapter that shows one row per item and leaves binding and taps to an
 * ItemListener; it only tracks the selected position and passes that flag to bindItem.
 */
package app.textedit.menu

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The editing menus' single-choice strip (colours, fonts, alignments): one row of [layoutId] per
 * item, bound and tapped through [listener]; the chosen row is the one [setSelected] names.
 */
class ConfirmDialog(
    private val items: List<*>,
    private val layoutId: Int,
    private val listener: ItemListener<*>
) : RecyclerView.Adapter<ConfirmDialog.Holder>() {

    interface ItemListener<T> {
        fun onItemClick(position: Int, adapter: ConfirmDialog)

        fun bindItem(itemView: View, model: T, position: Int, selected: Boolean)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * -1 means no row is selected, so every row binds with selected false until setSelected is
     * called.
     */
    private var selected = -1

    @SuppressLint("NotifyDataSetChanged")
    fun setSelected(position: Int) {
        selected = position
        // Rebinds every row, since both the old and the new selected row must redraw.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The listener's item type is erased; the cast holds only while items contains the type
        // the listener expects.
        @Suppress("UNCHECKED_CAST")
        (listener as ItemListener<Any?>).bindItem(holder.itemView, items[position], position, position == selected)
        // adapterPosition is read at tap time, so a moved row reports its current position, or -1
        // once it is no longer bound.
        holder.itemView.setOnClickListener { listener.onItemClick(holder.adapterPosition, this) }
    }
}
