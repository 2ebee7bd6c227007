/*
 * Binds a list of arbitrary models to one row layout and leaves drawing and click handling to an
 * ItemCallback. It can force every row to an equal share of the RecyclerView's measured height. It
 * also tracks one selected position, which is passed to onItemBound as a flag.
 */
package app.itemgrid

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class ItemAdapter(
    private val items: ArrayList<Any>,
    private val layoutId: Int,
    private val recyclerView: RecyclerView,
    private var rowCount: Int,
    private val autoHeight: Boolean,
    private val callback: ItemCallback
) : RecyclerView.Adapter<ItemAdapter.ItemHolder>() {
    /**
     * A value of -1 means nothing is selected, because no bound position ever equals it.
     */
    private var selectedPosition = -1
    private var itemHeight = 0

    init {
        // Split the list's height evenly across the rows.
        if (rowCount > 0 && autoHeight && recyclerView.measuredHeight > 0) {
            // For example, a measured height of 900 with rowCount 3 gives rows of 300 px. This
            // runs only once, in the constructor, so an unmeasured list keeps itemHeight at 0 and
            // rows keep the layout's own height.
            itemHeight = (recyclerView.measuredHeight.toFloat() / rowCount).toInt()
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        if (itemHeight > 0 && autoHeight) {
            // The cast holds because inflate was given the parent with attachToRoot false, so the
            // view gets the RecyclerView's layout params.
            val params = view.layoutParams as RecyclerView.LayoutParams
            params.height = itemHeight
            view.layoutParams = params
        }
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        callback.onItemBound(holder.itemView, items[position], position, selectedPosition == position)
        holder.itemView.setOnClickListener {
            // The position captured here is the one from this bind, and onItemClick receives it
            // together with this adapter and the holder.
            callback.onItemClick(position, this, holder)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // The whole list is rebound so that both the previously selected row and the newly
        // selected row redraw their state.
        notifyDataSetChanged()
    }

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface ItemCallback {
        fun onItemClick(position: Int, adapter: ItemAdapter, holder: RecyclerView.ViewHolder)
        fun onItemBound(view: View, model: Any, position: Int, selected: Boolean)
    }
}
