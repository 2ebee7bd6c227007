/*
 * Builds ConfirmDialog adapters for the text menu's colour, font and alignment strips. Each
 * builder makes an ItemListener that draws menu_option_item rows as TextViews. It marks the
 * starting choice with setSelected, and on a tap updates the selection before passing the choice
 * to the caller's callback.
 */
package app.textedit.menu

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.text.FontSelectModel
import app.text.TextColorSource
import com.elsadex.instaxminiLink.R

/**
 * Builds the text menu's option strips: colours (the HSB picker and the image dropper first, then
 * the colours of colors_array), fonts (the families of textedit_fonts_list, then the shadow
 * switch) and alignments.
 */
class MenuAdapterFactory(private val context: Context) {

    /** The colour strip's entries: null for the picker and the dropper, then each list colour. */
    fun buildColorList(showImageDropper: Boolean): List<Int?> {
        // Each entry keeps the text after its first ':' (or all of it when there is none);
        // Color.parseColor throws IllegalArgumentException on text it can't read.
        val colours = context.resources.getStringArray(R.array.colors_array).map { Color.parseColor(it.substringAfter(':')) }
        // The two leading nulls shift list colours by two: list colour 0 sits at position 2.
        return listOf<Int?>(null, null) + colours
    }

    fun buildColorAdapter(colorList: List<Int?>, colorSource: TextColorSource, colorIndex: Int, onSelected: (Int, Int?) -> Unit): ConfirmDialog {
        val adapter = ConfirmDialog(colorList, R.layout.menu_option_item, object : ConfirmDialog.ItemListener<Int?> {
            override fun onItemClick(position: Int, adapter: ConfirmDialog) {
                adapter.setSelected(position)
                onSelected(position, colorList[position])
            }

            override fun bindItem(itemView: View, model: Int?, position: Int, selected: Boolean) {
                val label = itemView as TextView
                // Positions 0 and 1 are the picker and dropper rows and get a label; colour rows
                // show only their fill.
                label.text = when (position) {
                    0 -> context.getString(R.string.collage_text_colour_picker)
                    1 -> context.getString(R.string.collage_text_colour_dropper)
                    else -> ""
                }
                // The null entries, picker and dropper, are filled light grey.
                label.setBackgroundColor(model ?: Color.LTGRAY)
                // Unselected rows are dimmed to 60% opacity.
                label.alpha = if (selected) 1f else 0.6f
            }
        })
        // For example a list colour with colorIndex 3 selects position 5; the picker and dropper
        // sources select 0 and 1 whatever colorIndex is.
        adapter.setSelected(
            when (colorSource) {
                TextColorSource.HSBA_COLOR -> 0
                TextColorSource.IMAGE_DROPPER -> 1
                else -> colorIndex + 2
            }
        )
        return adapter
    }

    fun buildFontAdapter(hasShadow: Boolean, fontIndex: Int, onSelected: (Int, FontSelectModel) -> Unit): ConfirmDialog {
        val names = context.resources.getStringArray(R.array.textedit_fonts_list)
        // One model per font family plus a last shadow entry whose isSelected holds hasShadow;
        // four families give positions 0 to 3 and the shadow switch at 4.
        val fonts = names.mapIndexed { i, name -> FontSelectModel(Typeface.create(name, Typeface.NORMAL), false, i == fontIndex) } +
            FontSelectModel(Typeface.DEFAULT, true, hasShadow)
        val adapter = ConfirmDialog(fonts, R.layout.menu_option_item, object : ConfirmDialog.ItemListener<FontSelectModel> {
            override fun onItemClick(position: Int, adapter: ConfirmDialog) {
                // A shadow tap leaves the font selection alone; a font tap clears isSelected on
                // every font model but not on the shadow entry.
                if (!fonts[position].isShadow) {
                    fonts.forEach { if (!it.isShadow) it.isSelected = false }
                    adapter.setSelected(position)
                }
                // The callback gets both font and shadow taps, told apart by the model's isShadow.
                onSelected(position, fonts[position])
            }

            override fun bindItem(itemView: View, model: FontSelectModel, position: Int, selected: Boolean) {
                val label = itemView as TextView
                label.text = if (model.isShadow) context.getString(R.string.collage_text_shadow) else names[position]
                label.typeface = model.typeface
                // Highlighting follows each model's isSelected, not the adapter's selected
                // position.
                label.setTextColor(if (model.isSelected) ContextCompat.getColor(context, R.color.pinkTint) else Color.WHITE)
            }
        })
        adapter.setSelected(fontIndex)
        return adapter
    }

    fun buildAlignAdapter(alignment: Int, onSelected: (Int) -> Unit): ConfirmDialog {
        val aligns = listOf(Gravity.START, Gravity.CENTER_HORIZONTAL, Gravity.END)
        val labels = listOf(R.string.collage_text_align_left, R.string.collage_text_align_centre, R.string.collage_text_align_right)
        val adapter = ConfirmDialog(aligns, R.layout.menu_option_item, object : ConfirmDialog.ItemListener<Int> {
            override fun onItemClick(position: Int, adapter: ConfirmDialog) {
                adapter.setSelected(position)
                onSelected(aligns[position])
            }

            override fun bindItem(itemView: View, model: Int, position: Int, selected: Boolean) {
                val label = itemView as TextView
                label.setText(labels[position])
                label.setTextColor(if (selected) ContextCompat.getColor(context, R.color.pinkTint) else Color.WHITE)
            }
        })
        // An alignment other than the three listed gives -1, so no row is highlighted.
        adapter.setSelected(aligns.indexOf(alignment))
        return adapter
    }
}
