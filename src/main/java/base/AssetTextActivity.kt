package base

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.collection.TermsAdapter
import app.collection.TextModel
import com.elsadex.instaxbod.ui.BaseActivity
import org.json.JSONArray
import ui.helpers.AppUtils

/**
 * The base of the terms screens: reads a terms text from the assets, parses its entries
 * (a JSON array of {type, data, hasHtml}) and shows them in a list.
 */
abstract class AssetTextActivity : BaseActivity() {
    private var terms: List<TextModel> = emptyList()

    /** The asset's text, or null when it can't be read. */
    fun readAssetText(path: String): String? = AppUtils.instance.readAssetText(this, path)

    fun parseTerms(json: String, done: () -> Unit) {
        val entries = JSONArray(json)
        terms = (0 until entries.length()).map {
            val entry = entries.getJSONObject(it)
            TextModel(entry.optString("type"), entry.optString("data"), entry.optBoolean("hasHtml"))
        }
        done()
    }

    fun showTerms(list: RecyclerView) {
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = TermsAdapter(terms, this)
    }

    /** Dims the views while pressed. */
    fun applyPressEffect(views: Array<View>) = AppUtils.instance.setFadeOnTouch(*views)

    open fun findCachedViewById(viewId: Int): View? = findViewById(viewId)
}
