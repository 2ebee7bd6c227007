/*
 * Sends content events and screen views to Firebase Analytics. It also sends them to a Google
 * Analytics tracker, but only when SimultaneousEditingApp.editingId is non-null at the time init
 * runs. init must come first: until then, both back ends are null, and the safe calls skip them.
 * logEvent and trackContent both funnel into trackContentDetail, and logScreen funnels into
 * trackScreen. Category, action and screen names are upper-cased and prefixed with the upper-cased
 * AnalyticsKeys.prefix.
 */
package app.layout

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

object Analytics {

    /**
     * Stays null if getInstance throws; Firebase logging then does nothing.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null

    private var tagManager: GoogleAnalytics? = null
    /**
     * Created only by init, from editingId used as the tracking id.
     */
    private var tagContainer: Tracker? = null

    fun init(context: Context) {
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Read only here, so an id that appears after init never creates a tracker.
        val editingId = SimultaneousEditingApp.editingId
        if (editingId != null) {
            tagManager = GoogleAnalytics.getInstance(context)
            tagContainer = tagManager!!.newTracker(editingId)
        }

    }


    /** [init] by the name the image edit screen uses. */
    fun initialize(context: Context) = init(context)

    fun logEvent(category: String, action: String) {
        trackContent(category, action)
    }

    fun trackContent(category: String, action: String) {
        trackContentDetail(category, action, null)
    }

    /**
     * Without detail, the content type is PREFIX_CAT and the item id is the action. With detail,
     * the action moves into the content type, e.g. prefix "app" with ("edit","save","png") gives
     * APP_EDIT_SAVE and item id PNG.
     */
    fun trackContentDetail(category: String, action: String, detail: String?) {
        val cat = category.uppercase()
        val act = action.uppercase()

        val det = detail?.uppercase()

        val prefix = AnalyticsKeys.prefix.uppercase()

        val bundle = Bundle()

        if (det == null) {
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "${prefix}_$cat")
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, act)
        } else {
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "${prefix}_${cat}_$act")
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, det)
        }

        firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)

        tagContainer?.let {
            // The tracker label keeps the detail's original case, while Firebase gets the
            // upper-cased copy.
            if (detail != null) {
                it.send(HitBuilders.EventBuilder().setCategory(prefix).setAction(cat + "_" + act).setLabel(detail).build())
            } else {
                it.send(HitBuilders.EventBuilder().setCategory(prefix).setAction(cat + "_" + act).build())
            }

        }
    }

    fun logScreen(screen: String, activity: Activity) {
        trackScreen(screen, activity)
    }

    fun trackScreen(screen: String, activity: Activity) {
        // E.g. prefix "app" and screen "home" give APP_HOME.
        val screenName = AnalyticsKeys.prefix.uppercase() + "_" + screen.uppercase()

        firebaseAnalytics?.setCurrentScreen(activity, screenName, null)

        tagContainer?.let {
            it.setScreenName(screenName)
            it.send(HitBuilders.ScreenViewBuilder().build())
        }
    }
}
