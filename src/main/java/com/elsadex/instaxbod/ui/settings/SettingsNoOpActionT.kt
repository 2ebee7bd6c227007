/*
 * Zero-argument function object whose invoke does nothing, serving as an empty callback.
 */
package com.elsadex.instaxbod.ui.settings

import kotlin.jvm.internal.Lambda

internal object SettingsNoOpActionT : Lambda<Unit>(0), () -> Unit {
	fun doNothing() {}

	override fun invoke() {
		doNothing()
	}
}
