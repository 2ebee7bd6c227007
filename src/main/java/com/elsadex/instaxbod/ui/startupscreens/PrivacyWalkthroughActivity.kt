/*
 * Runs a legal walkthrough of terms of use, region choice, log-collection notice and privacy
 * policy, shown one at a time in one layout by switching view visibility. Each show method checks
 * its preference flag and, if that page is already done, moves on to the next one, so one call can
 * cascade all the way to finishOnboarding. onNextClicked records the answer for the current page
 * and calls the next show method. finishOnboarding stores the agreement, chooses the next activity
 * from the static returnToMain, and either replays or deletes analytics events stored before
 * consent.
 */
package com.elsadex.instaxbod.ui.startupscreens

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView

import androidx.activity.OnBackPressedCallback

import country.CountryCode

import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxbod.ui.BaseActivity
import com.elsadex.instaxbod.ui.MainActivity
import com.elsadex.instaxminiLink.R

import analytics3.AnalyticsEvent
import analytics3.AnalyticsKey
import analytics3.AnalyticsLogger
import analytics3.EntryPoint

import analytics4.EventJsonStore
import analytics4.ScreenTracker

import app.image.Region2
import app.image.AppUtils

import app.res2.ResourceIds

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray

class PrivacyWalkthroughActivity : BaseActivity() {
    /**
     * Set in onCreate before showCurrentPage reads it, then reassigned by each show method that
     * actually displays its page; onNextClicked branches on it.
     */
    private lateinit var currentWalkthroughPage: WalkthroughPage
    private var previousPage: WalkthroughPage = WalkthroughPage.TERMS_OF_USE
    /**
     * The EU default is never submitted unchecked, because the region page disables Next until
     * onRegionChecked runs.
     */
    private var selectedRegion = Region2.EU

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_walkthrough)
        registerBackHandler()
        bindListeners()
        // valueOf throws IllegalArgumentException if the extra is not a WalkthroughPage name, so
        // callers of start must pass an exact enum name.
        currentWalkthroughPage = WalkthroughPage.valueOf(intent.getStringExtra(CURRENT_PAGE) ?: WalkthroughPage.TERMS_OF_USE.name)
        showCurrentPage()
    }

    private fun registerBackHandler() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back leaves the whole task instead of stepping back through pages, so no
                    // page can be bypassed by going back.
                    finishAffinity()
                }
            },
        )
    }

    private fun bindListeners() {
        findViewById<RadioGroup>(ResourceIds.regionGroup).setOnCheckedChangeListener { group, checkedId -> this.onRegionChecked(group, checkedId) }
        findViewById<Button>(ResourceIds.nextBtn).setOnClickListener { v -> this.onNextClicked(v) }
        findViewById<Button>(ResourceIds.disagreeBtn).setOnClickListener { v -> this.onDisagreeClicked(v) }
    }

    /**
     * Any check re-enables Next. An id other than the three radios still enables it but leaves
     * selectedRegion at its previous value.
     */
    private fun onRegionChecked(group: RadioGroup?, checkedId: Int) {
        findViewById<Button>(ResourceIds.nextBtn).apply {
            this.isEnabled = true
            this.alpha = 1.0f
        }
        when (checkedId) {
            R.id.europe_select -> selectedRegion = Region2.EU
            R.id.usa_select -> selectedRegion = Region2.US
            R.id.other_select -> selectedRegion = Region2.OTHER
        }
    }

    private fun onNextClicked(view: View?) {
        when (currentWalkthroughPage) {
            WalkthroughPage.TERMS_OF_USE -> {
                WeldevikApplication.preferences.setShowTermsOfUse(false)
                WeldevikApplication.preferences.setTermsOfUseVersion(1)
                // With isChinaWifi, region selection and log collection are skipped entirely;
                // finishOnboarding later stores CN as the region on the non-main route.
                if (isChinaWifi) {
                    this.showPrivacyPolicyPage()
                } else {
                    this.showRegionSelectionPage()
                }
            }

            WalkthroughPage.REGION_SELECTION -> {
                WeldevikApplication.preferences.setShowRegionSelection(false)
                WeldevikApplication.preferences.setRegion(selectedRegion)
                // Reads back the region just stored. OTHER and CN skip the log page, and its flag
                // is cleared so a later cascade does not show it either.
                if (WeldevikApplication.preferences.getRegion() != Region2.OTHER &&
                    WeldevikApplication.preferences.getRegion() != Region2.CN
                ) {
                    this.showLogCollectionPage()
                } else {
                    WeldevikApplication.preferences.setShowLogCollection(false)
                    this.showPrivacyPolicyPage()
                }
            }

            WalkthroughPage.LOG_COLLECTION_DESCRIPTION -> {
                WeldevikApplication.preferences.setShowLogCollection(false)
                this.showPrivacyPolicyPage()
            }

            WalkthroughPage.PRIVACY_POLICY -> {
                // ShowPrivacyPolicy is cleared before finishOnboarding(true), so there
                // policyAnswered comes only from eulaAccepted.
                WeldevikApplication.preferences.setPrivacyPolicyVersion(1)
                WeldevikApplication.preferences.setShowPrivacyPolicy(false)
                this.finishOnboarding(true)
            }

            else -> {
            }
        }
    }

    private fun onDisagreeClicked(view: View?) {
        // ShowPrivacyPolicy is left set here, so finishOnboarding sees shouldShowPrivacyPolicy()
        // true and still records the refusal.
        WeldevikApplication.preferences.setPrivacyPolicyVersion(1)
        this.finishOnboarding(false)
    }

    private fun finishOnboarding(eulaAccepted: Boolean) {
        // Cases: Next on the policy page gives true, so agreement = true. Disagree gives false ||
        // true, so agreement = false. A cascade past an already-dismissed policy gives false ||
        // false, so the stored agreement and events are left untouched.
        val policyAnswered = eulaAccepted || WeldevikApplication.preferences.shouldShowPrivacyPolicy()
        if (policyAnswered) WeldevikApplication.preferences.setPrivacyAgreement(eulaAccepted)
        // returnToMain is the static value from the latest start call, not something carried in
        // the Intent.
        if (returnToMain) {
            MainActivity.start(this, false)
            finish()
        } else {
            if (isChinaWifi) {
                WeldevikApplication.preferences.setRegion(Region2.CN)
            }
            PrinterTypeSelectionActivity.Navigator.start(this, false)
            finish()
        }
        // finish() only schedules destruction, so the flush and the event handling below still run
        // in this call.
        AnalyticsLogger.getInstance().flush()

        // Stored startup events are sent once when accepted, otherwise discarded
        if (policyAnswered && !WeldevikApplication.preferences.isStoredEventsHandled()) {
            WeldevikApplication.preferences.setStoredEventsHandled(true)
            if (eulaAccepted) trackStartupEvents(this)
            else EventJsonStore.Companion.lazyInstance.deleteFile(this)
        }
    }

    private fun showCurrentPage() {
        // LOG_COLLECTION_DESCRIPTION has no branch, so starting directly on it leaves the layout
        // as inflated.
        when (currentWalkthroughPage) {
            WalkthroughPage.TERMS_OF_USE -> showTermsOfUsePage()
            WalkthroughPage.REGION_SELECTION -> showRegionSelectionPage()
            WalkthroughPage.PRIVACY_POLICY -> this.showPrivacyPolicyPage()

            else -> {
                // do nothing
            }
        }
    }

    /**
     * The default captures currentWalkthroughPage at call time, that is, the page being left,
     * before this method overwrites it.
     */
    private fun showTermsOfUsePage(previousPage: WalkthroughPage = currentWalkthroughPage) {
        if (!WeldevikApplication.preferences.shouldShowTermsOfUse()) {
            this.showRegionSelectionPage()
            return
        }

        currentWalkthroughPage = WalkthroughPage.TERMS_OF_USE
        this.previousPage = previousPage
        setTitleText(getString(R.string.terms_of_service_title))
        showViews(findViewById<View>(ResourceIds.webView))
        // The loader hands back a URL string that the callback loads into the WebView, with a
        // transparent background so the layout shows behind it.
        AppUtils.instance.loadLegalHtml(this, "file:///android_asset/fg_terms/terms_of_use/") {
            findViewById<WebView>(ResourceIds.webView).apply {
                setBackgroundColor(getColor(R.color.transparent))
                loadUrl(it)
            }
        }
        animateIn(findViewById<View>(ResourceIds.webView))
        this.setNextButtonText(this.getString(R.string.wt_terms_of_service_allow))
        // Region radios and Disagree are hidden because this page may be shown again after other
        // pages have made them visible.
        hideViews(findViewById<View>(ResourceIds.regionGroup), findViewById<View>(ResourceIds.disagreeBtn))
    }

    private fun showRegionSelectionPage(previousPage: WalkthroughPage = currentWalkthroughPage) {
        if (!WeldevikApplication.preferences.shouldShowRegionSelection()) {
            showLogCollectionPage()
            return
        }

        currentWalkthroughPage = WalkthroughPage.REGION_SELECTION
        this.previousPage = previousPage
        // Disabled and dimmed to 0.3 alpha; onRegionChecked restores 1.0 and enables it.
        findViewById<Button>(ResourceIds.nextBtn).apply {
            this.isEnabled = false
            this.alpha = 0.3f
        }
        hideViews(findViewById<View>(ResourceIds.policyScroll), findViewById<View>(ResourceIds.disagreeBtn), findViewById<View>(ResourceIds.webView))
        showViews(findViewById<View>(ResourceIds.regionSwitchDescription), findViewById<View>(ResourceIds.regionGroup))
        findViewById<TextView>(ResourceIds.regionSwitchDescription).setText(getString(R.string.user_area_setting_title_description))
        setTitleText(getString(R.string.region_selection_title))
        setNextButtonText(getString(R.string.next_button))
        animateIn(findViewById<View>(ResourceIds.regionGroup))
        animateIn(findViewById<View>(ResourceIds.regionSwitchDescription))
    }

    private fun showLogCollectionPage(previousPage: WalkthroughPage = currentWalkthroughPage) {
        if (!WeldevikApplication.preferences.shouldShowLogCollection()) {
            this.showPrivacyPolicyPage()
            return
        }

        currentWalkthroughPage = WalkthroughPage.LOG_COLLECTION_DESCRIPTION
        this.previousPage = previousPage
        hideViews(findViewById<View>(ResourceIds.webView))
        setTitleText(getString(R.string.wt_log_collect_title))
        setDescriptionText(getString(R.string.wt_log_collect_description))
        this.setNextButtonText(this.getString(R.string.next_button))
        // policyScroll is hidden and then shown on the next line, so it ends visible; the other
        // three views end hidden.
        hideViews(findViewById<View>(ResourceIds.regionSwitchDescription), findViewById<View>(ResourceIds.regionGroup), findViewById<View>(ResourceIds.disagreeBtn), findViewById<View>(ResourceIds.policyScroll))
        showViews(findViewById<View>(ResourceIds.policyScroll))
        animateIn(findViewById<View>(ResourceIds.policyScroll))
    }

    private fun showPrivacyPolicyPage(previousPage: WalkthroughPage = currentWalkthroughPage) {
        // With the policy already dismissed, onboarding ends keeping the stored agreement and
        // stored events as they are.
        if (!WeldevikApplication.preferences.shouldShowPrivacyPolicy()) {
            this.finishOnboarding(false)
            return
        }

        currentWalkthroughPage = WalkthroughPage.PRIVACY_POLICY
        this.previousPage = previousPage
        setTitleText(getString(R.string.wt_privacy_policy_title))
        this.setNextButtonText(this.getString(R.string.wt_privacy_policy_allow))
        // Outside the isChinaWifi case and for regions other than OTHER and CN, a Disagree button
        // is offered with the "allow" label. Otherwise only the "agree" label is shown, with no
        // way to refuse.
        if (!isChinaWifi &&
            WeldevikApplication.preferences.getRegion() != Region2.OTHER &&
            WeldevikApplication.preferences.getRegion() != Region2.CN
        ) {
            hideViews(findViewById<View>(ResourceIds.policyScroll))
            showViews(findViewById<View>(ResourceIds.disagreeBtn))
        } else {
            hideViews(findViewById<View>(ResourceIds.policyScroll))
            this.setNextButtonText(this.getString(R.string.wt_privacy_policy_agree))
            hideViews(findViewById<View>(ResourceIds.disagreeBtn))
        }
        hideViews(findViewById<View>(ResourceIds.regionGroup), findViewById<View>(ResourceIds.regionSwitchDescription))
        showViews(findViewById<View>(ResourceIds.webView))
        AppUtils.instance.loadLegalHtml(this, "file:///android_asset/fg_terms/privacy_policy/") {
            findViewById<WebView>(ResourceIds.webView).apply {
                setBackgroundColor(getColor(R.color.transparent))
                loadUrl(it)
            }
        }
        animateIn(findViewById<View>(ResourceIds.webView))
    }

    private fun setTitleText(string: String) {
        findViewById<TextView>(ResourceIds.walkthroughTitle).text = string
    }

    private fun setNextButtonText(string: String) {
        findViewById<Button>(ResourceIds.nextBtn).text = string
    }

    private fun setDescriptionText(string: String) {
        findViewById<TextView>(ResourceIds.walkthroughDescription).text = string
    }

    private fun hideViews(vararg views: View) {
        views.forEach {
            it.visibility = View.GONE
        }
    }

    private fun showViews(vararg views: View) {
        views.forEach {
            it.visibility = View.VISIBLE
        }
    }

    private fun animateIn(view: View) {
        animateIn(view, 200)
    }

    private fun animateIn(view: View, duration: Long) {
        // With the default 200, the fade runs 400 ms and the slide from 200 px right runs 200 ms;
        // both start together and run independently.
        val animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f).setDuration(duration * 2)
        val slideAnimator = ObjectAnimator.ofFloat(view, "translationX", 200f, 0f).setDuration(duration)
        animator.start()
        slideAnimator.start()
    }

    companion object {
        private var CURRENT_PAGE = "current_page"
        /**
         * Computed once when the companion is initialised, by comparing a fixed literal with
         * CountryCode.CN.code; nothing shown here reassigns it.
         */
        private var isChinaWifi = "WW" == CountryCode.CN.code

        private var returnToMain: Boolean = false

        fun start(context: Context, returnToMain: Boolean, walkthroughPage: String = WalkthroughPage.TERMS_OF_USE.name) {
            val intent = Intent(context, PrivacyWalkthroughActivity::class.java)
            intent.putExtra(CURRENT_PAGE, walkthroughPage)
            context.startActivity(intent)
            // Assigned after startActivity, which is fine because finishOnboarding reads it only
            // later, when the user finishes the walkthrough.
            Companion.returnToMain = returnToMain
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    fun trackStartupEvents(context: Context) {
        val eventJsonStore = EventJsonStore.Companion.lazyInstance
        val events: JSONArray = eventJsonStore.readArray(context)
        GlobalScope.launch(Dispatchers.Main) {
            // Each array element is an object whose keys are AnalyticsEvent names, each mapping to
            // an object of detail fields; every detail value is copied into the Bundle as a
            // string.
            for (i in 0..<events.length()) {
                val jsonData = events.getJSONObject(i)
                val keys: MutableIterator<String> = jsonData.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    try {
                        val enumValue: AnalyticsEvent = AnalyticsEvent.valueOf(key)
                        val eventDetails = jsonData.getJSONObject(key)
                        val bundle = Bundle()
                        val detailKeys: MutableIterator<String> = eventDetails.keys()
                        while (detailKeys.hasNext()) {
                            val detailKey = detailKeys.next()
                            bundle.putString(detailKey, eventDetails.getString(detailKey))
                        }
                        // Only APP_START and APP_PERMISSION are replayed. A key that is not an
                        // AnalyticsEvent name, or whose value is not an object, throws and is
                        // skipped by the catch, and the remaining keys go on.
                        when (enumValue) {
                            AnalyticsEvent.APP_START -> handleAppStartEvent(context, bundle)
                            AnalyticsEvent.APP_PERMISSION -> handlePermissionEvent(context, bundle)
                            else -> {}
                        }
                    } catch (_: Throwable) {}
                }
            }
            // Runs after all stored events are replayed, then filterAppSettings is applied to the
            // same store.
            ScreenTracker().trackPrivacyWalkthrough()
            eventJsonStore.filterAppSettings(context)
        }
    }

    private fun handlePermissionEvent(context: Context, bundle: Bundle) {
        try {
            // Bundle.getString with a default returns "denied" for any permission field that was
            // not stored.
            val bluetooth = bundle.getString(AnalyticsKey.BLUETOOTH.label, "denied")
            val notification = bundle.getString(AnalyticsKey.NOTIFICATION.label, "denied")
            val photos = bundle.getString(AnalyticsKey.PHOTOS.label, "denied")
            val camera = bundle.getString(AnalyticsKey.CAMERA.label, "denied")
            val microphone = bundle.getString(AnalyticsKey.MICROPHONE.label, "denied")
            AnalyticsLogger.getInstance().logAppPermission(context, bluetooth, notification, photos, camera, microphone)
        } catch (_: Throwable) {
        }
    }

    private fun handleAppStartEvent(context: Context, bundle: Bundle) {
        try {
            val start =
                EntryPoint.valueOf(bundle.getString(AnalyticsKey.START_TYPE.label, "HOME"))
            val startDetail = bundle.getString(AnalyticsKey.START_TYPE_DETAIL.label)
            val firebaseId = bundle.getString(AnalyticsKey.FB_INSTALLED_ID.label, "")
            val fcmTokens = mutableListOf<String>()
            var index = 1
            // Collects tokens under the keys label+1, label+2 and so on, stopping at the first
            // missing index; with tokens stored at 1, 2 and 4, only 1 and 2 are sent.
            while (true) {
                val key = AnalyticsKey.FCM_TOKEN_.label + index
                bundle.getString(key)?.let { fcmTokens.add(it) } ?: break
                index += 1
            }

            AnalyticsLogger.getInstance().logAppStart(context, start, startDetail, firebaseId, fcmTokens.toTypedArray())
        } catch (_: Throwable) {
        }
    }
}
