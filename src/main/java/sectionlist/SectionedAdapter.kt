package sectionlist

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.annotation.IntRange
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.AdapterDataObserver
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import java.util.Arrays

/**
 * [SectionedAdapter] wraps a [RecyclerView] adapter and inserts section headers. Call
 * [setSections] to define the sections. Each Section's title is set to the TextView with the
 * given textViewId inside the given header layout.
 */
class SectionedAdapter(
    private val context: Context,
    @LayoutRes private val headerLayout: Int,
    @IdRes private val textViewId: Int,
    private val recyclerView: RecyclerView,
    private val baseAdapter: Adapter<ViewHolder>,
    @ColorInt private val textColor: Int
) :
    Adapter<ViewHolder>() {
    /**
     * Keyed by adapter position, with headers counted. Keys are appended in ascending order, which
     * toBasePosition's early break relies on.
     */
    private val sections: SparseArray<Section> = SparseArray<Section>()
    private var sectionType = 0
    private var hasItems = true

    init {
        baseAdapter.registerAdapterDataObserver(object : AdapterDataObserver() {
            override fun onChanged() {
                // Only show content while the base adapter has items
                hasItems = baseAdapter.itemCount > 0
                notifyDataSetChanged()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                // Only show content while the base adapter has items
                hasItems = baseAdapter.itemCount > 0
                notifyDataSetChanged()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // Only show content while the base adapter has items
                hasItems = baseAdapter.itemCount > 0
                notifyDataSetChanged()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                // Only show content while the base adapter has items
                hasItems = baseAdapter.itemCount > 0
                notifyDataSetChanged()
            }
        })

        // GridLayoutManager for span size lookup. Always make sections the full width.
        val manager = recyclerView.layoutManager as GridLayoutManager
        // The RecyclerView must already have a GridLayoutManager, or the cast above throws.
        // Headers take a whole row and items take one span each.
        manager.spanSizeLookup = object : SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (isSectionPosition(position)) {
                    manager.spanCount
                } else {
                    1
                }
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return if (isSectionPosition(position)) {
            // Header IDs count down from Int.MAX_VALUE by section index, so the third header gets
            // 2147483645. Base IDs must avoid this range to stay unique.
            Integer.MAX_VALUE.toLong() - sections.indexOfKey(position)
        } else {
            baseAdapter.getItemId(toBasePosition(position))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isSectionPosition(position)) {
            sectionType
        } else {
            // Base view types are shifted up by one so they never equal sectionType 0. A base type
            // of -1 would collide with headers.
            baseAdapter.getItemViewType(toBasePosition(position)) + 1
        }
    }

    override fun onBindViewHolder(sectionViewHolder: ViewHolder, position: Int) {
        if (isSectionPosition(position)) {
            val holder = sectionViewHolder as HeaderViewHolder
            holder.titleView.text = sections[position].title
        } else {
            baseAdapter.onBindViewHolder(sectionViewHolder, toBasePosition(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == sectionType) {
            val view: View = LayoutInflater.from(context)
                .inflate(headerLayout, parent, false)
            HeaderViewHolder(
                view, textViewId, textColor
            )
        } else {
            // Undoes the +1 shift applied in getItemViewType.
            baseAdapter.onCreateViewHolder(parent, viewType - 1)
        }
    }

    /** Converts back to the basePositions, where the Section positions don't exist.  */
    fun toBasePosition(position: Int): Int {
        if (isSectionPosition(position)) {
            return RecyclerView.NO_POSITION
        }
        var baseOffset = 0
        val sectionsSize = sections.size()
        // Subtracts one for every header at or before position. With headers at 0 and 4, adapter
        // position 5 maps to base position 3.
        for (i in 0 until sectionsSize) {
            val section = sections.valueAt(i)
            if (section.adapterIndex <= position) {
                --baseOffset
            } else {
                break
            }
        }
        return position + baseOffset
    }

    /**
     * Sets and notifies the adapter we have new [Section]s.
     */
    fun setSections(sections: Array<Section>) {
        this.sections.clear()
        // Sorts the caller's array in place. Two sections with the same position stay in order and
        // become adjacent headers.
        Arrays.sort(sections, SectionComparator())
        var offset = 0 // offset positions for the headers we're adding
        // Sections need to be inserted into the SparseArray in sorted order
        for (section in sections) {
            // Each earlier header pushes later ones down by one, so base positions 0 and 3 become
            // adapter indexes 0 and 4.
            section.adapterIndex = section.position + offset
            this.sections.append(section.adapterIndex, section)
            ++offset
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (hasItems) baseAdapter.itemCount + sections.size() else 0
    }

    fun isSectionPosition(position: Int): Boolean {
        return sections.get(position) != null
    }

    /** Section header view holder  */
    class HeaderViewHolder(
        itemView: View,
        @IdRes textViewId: Int,
        @ColorInt textColor: Int
    ) :
        ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(textViewId)

        init {
            titleView.setTextColor(textColor)
        }
    }

    /**
     * @param position The position of the Section in the base adapter. It is used to compute
     * the adapter position in [setSections].
     */
    class Section(@field:IntRange(from = 0) val position: Int, val title: CharSequence) {
        /**
         * The adapter position, set by [setSections].
         */
        var adapterIndex: Int = 0
    }

    private class SectionComparator : Comparator<Section?> {
        override fun compare(lhs: Section?, rhs: Section?): Int {
            // Null sections are not accepted and throw here.
            return compareSections(lhs!!, rhs!!)
        }

        private fun compareSections(
            firstSection: Section,
            secondSection: Section
        ): Int {
            if (firstSection.position == secondSection.position) {
                return 0
            } else if (firstSection.position < secondSection.position) {
                return -1
            }
            return 1
        }
    }
}
