package print

import android.os.Parcel
import android.os.Parcelable
import app.image.PrintCategory

/**
 * Which print a picked picture is for: the category, the template or layout [id], and the file
 * name a video frame is saved under (null: the default name).
 */
class PrintTypeInfo @JvmOverloads constructor(
    val category: PrintCategory,
    val id: Int,
    val fileName: String? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(category.ordinal)
        dest.writeInt(id)
        dest.writeString(fileName)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PrintTypeInfo> {
        override fun createFromParcel(source: Parcel): PrintTypeInfo =
            PrintTypeInfo(PrintCategory.values()[source.readInt()], source.readInt(), source.readString())

        override fun newArray(size: Int): Array<PrintTypeInfo?> = arrayOfNulls(size)
    }
}
