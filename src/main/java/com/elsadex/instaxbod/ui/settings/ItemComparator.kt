/*
 * Orders LED patterns ascending by their sortKey using compareValues; patterns with equal keys
 * compare as 0.
 */
package com.elsadex.instaxbod.ui.settings

import java.util.Comparator

class ItemComparator : Comparator<SettingsActivity.LedPattern> {
    override fun compare(
        s1: SettingsActivity.LedPattern,
        s2: SettingsActivity.LedPattern,
    ): Int {
        // sort ascending order
        return compareValues(s1.sortKey(), s2.sortKey())
    }
}
