package app.colorpicker

import android.util.Size
import java.lang.Long.signum

/** Orders camera sizes by their area. */
class CompareSizesByArea : Comparator<Size> {
    override fun compare(lhs: Size, rhs: Size): Int =
        signum(lhs.width.toLong() * lhs.height - rhs.width.toLong() * rhs.height)
}
