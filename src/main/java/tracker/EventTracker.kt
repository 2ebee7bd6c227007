/*
 * Sends the match test's analytics through AnalyticsTracker: prints of a compatibility scenario,
 * their results, prints from a screen and feature use. Each function builds a category, action and
 * label from its arguments and passes them on; it keeps no state. The log and record functions are
 * second names that forward the same arguments to the JvmStatic ones.
 */
package tracker

import app.analytics.AnalyticsTracker
import app.bluetooth.device.ResultCode
import app.weldevik.state.CompatibilityScenario
import app.weldevik.state.Screen
import events.PrintEventParams

/** Kinds of match test, as analytics labels them. */
enum class TestType(val value: String) {
    PRECISE("precise"), QUICK("quick"), COLOR("color")
}

/** Analytics categories of the match test. */
enum class FeatureType(val key: String) {
    COMPATIBILITY_TEST("compatibility_test")
}

/**
 * The match test's analytics events (print, print result, feature use), sent as events through
 * the app's tracker.
 */
object EventTracker {
    @JvmStatic
    fun trackGeneralEvent(scenario: CompatibilityScenario) =
        AnalyticsTracker.trackCompatibilityPrint(scenario)

    @JvmStatic
    fun trackFeatureUse(feature: FeatureType, value: String) =
        AnalyticsTracker.trackEvent(feature.key, "test_type", value)

    /**
     * The screen key is the category and the scenario key the action. The label is "success" when
     * status is OK; otherwise it is "error_" plus errorCode, or status.code when errorCode is null
     * (status not OK with errorCode 3 gives "error_3").
     */
    @JvmStatic
    fun trackPrintResult(scenario: CompatibilityScenario, status: ResultCode, errorCode: Int?) =
        AnalyticsTracker.trackEvent(scenario.screen.key, scenario.key, if (status == ResultCode.OK) "success" else "error_" + (errorCode ?: status.code))

    /**
     * When label is null, the device id from params becomes the label.
     */
    @JvmStatic
    fun trackPrint(screen: Screen, params: PrintEventParams, label: String?) =
        AnalyticsTracker.trackEvent(screen.key, "print", label ?: params.deviceId)

    /**
     * The category argument is sent as the event category and the screen key as the action.
     */
    @JvmStatic
    fun trackPrintSuccess(screen: Screen, category: String, label: String) =
        AnalyticsTracker.trackEvent(category, screen.key, label)

    /**
     * recordDiagnosis and logEvent both end in trackPrintSuccess, and recordTest and logCategory
     * both end in trackFeatureUse, so these pairs send identical events.
     */
    fun logPrintResult(scenario: CompatibilityScenario, status: ResultCode, errorCode: Int?) = trackPrintResult(scenario, status, errorCode)
    fun logPrint(screen: Screen, params: PrintEventParams, label: String?) = trackPrint(screen, params, label)
    fun logEvent(screen: Screen, category: String, label: String) = trackPrintSuccess(screen, category, label)
    fun logCategory(feature: FeatureType, value: String) = trackFeatureUse(feature, value)
    fun recordDiagnosis(screen: Screen, category: String, label: String) = trackPrintSuccess(screen, category, label)
    fun recordTest(feature: FeatureType, value: String) = trackFeatureUse(feature, value)
}
