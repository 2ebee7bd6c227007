package analytics

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens a tracking page the stamp maker was given. */
object UrlLauncher {
    @JvmStatic
    fun launch(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
