package base

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import org.json.JSONObject
import java.io.IOException

/**
 * A screen that shows a text from the app's assets (terms, precautions) as a list of sections,
 * with an agree button that is only usable once the user may agree.
 */
abstract class AssetTextActivity : BaseActivity() {

    /** Headings and texts, in order; a section without heading has an empty one. */
    private val sections = ArrayList<Pair<String, String>>()

    /** The asset's text; null when it cannot be read. */
    fun loadAssetText(path: String): String? = try {
        assets.open(path).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        null
    }

    /** Reads {"sections": [{"heading": .., "text": ..}]}, then runs [onParsed]. */
    fun parseTermsJson(json: String, onParsed: () -> Unit) {
        sections.clear()
        val list = JSONObject(json).getJSONArray("sections")
        for (i in 0 until list.length()) {
            val section = list.getJSONObject(i)
            sections.add(section.optString("heading") to section.optString("text"))
        }
        onParsed()
    }

    fun setupRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = sections.size * 2

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val text = TextView(parent.context)
                text.setPadding(32, 16, 32, 16)
                text.setTextColor(0xFF212121.toInt())
                if (viewType == 0) text.setTypeface(null, Typeface.BOLD)
                text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                return object : RecyclerView.ViewHolder(text) {}
            }

            override fun getItemViewType(position: Int) = position % 2

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val section = sections[position / 2]
                (holder.itemView as TextView).text = if (position % 2 == 0) section.first else section.second
            }
        }
    }

    /** The agree button is usable only when [enabled]; dimmed otherwise. */
    fun updateButtonState(enabled: Boolean, button: View) {
        button.isEnabled = enabled
        button.alpha = if (enabled) 1.0f else 0.3f
    }
}
