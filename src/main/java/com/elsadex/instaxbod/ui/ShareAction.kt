/*
 * Logs an app start from the share entry point with the activity's last action and permissions,
 * then logs permission and settings status.
 */
package com.elsadex.instaxbod.ui

import analytics3.AnalyticsLogger
import analytics3.EntryPoint

internal class ShareAction(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        AnalyticsLogger.getInstance().logAppStart(
            activity,
            EntryPoint.SHARE,
            null,
            activity.lastAction,
            activity.permissions
        )
        activity.logPermissionStatus()
        activity.logSettingsStatus()
    }
}
