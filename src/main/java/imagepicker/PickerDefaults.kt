package imagepicker

import android.graphics.Color

/** Fixed looks of the picker. */
object PickerDefaults {
    /** Text colour of the date headers in the moments grid. */
    val sectionHeaderStyle = Color.DKGRAY
}
