/*
 * Replays stored analytics events. Each array element maps event names to objects of fields, and
 * each name that is a known AnalyticsEvent has its fields copied as strings into a Bundle for
 * MainActivity.initFromIntent. Afterwards a privacy walkthrough screen is tracked and the stored
 * event file is deleted.
 */
package com.elsadex.instaxbod.ui

import analytics3.AnalyticsEvent
import analytics4.EventJsonStore
import analytics4.ScreenTracker
import android.content.Context
import android.os.Bundle
import org.json.JSONArray

internal suspend fun sendEvents(
    eventsArray: JSONArray,
    eventJsonStore: EventJsonStore,
    context: Context,
    main: MainActivity
) {
    (0 until eventsArray.length()).forEach { index ->
        with(eventsArray.getJSONObject(index)) {
            val eventsToIterate = keys()
            while (eventsToIterate.hasNext()) {
                val eventJson = eventsToIterate.next()
                // A failure on one entry, such as a value that is not a JSON object, skips only
                // that entry.
                runCatching {
                    // Keys that are not known analytics events throw here and are skipped
                    AnalyticsEvent.valueOf(eventJson)
                    val event = getJSONObject(eventJson)
                    val eventBundle = Bundle().apply {
                        val keysToIterate: MutableIterator<String> = event.keys()

                        while (keysToIterate.hasNext()) {
                            val key = keysToIterate.next()
                            putString(key, event.getString(key))
                        }
                    }
                    main.initFromIntent(context, eventBundle)
                }
            }
        }
    }

    ScreenTracker().trackPrivacyWalkthrough()
    eventJsonStore.deleteFile(context)
}
