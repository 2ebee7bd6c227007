/*
 * Keeps a current position, scale and offset next to a saved copy, so an edit can be checkpointed
 * with save(), rolled back with restore() and tested with isChanged(); angle sits outside that
 * checkpoint. The private constructor must read fields in exactly the order writeToParcel writes
 * them: saved point, saved scale, saved offset, current point, current scale, current offset,
 * angle.
 */
package app.editor

import android.graphics.Point
import android.os.Parcel
import android.os.Parcelable

class PageTransform() : Parcelable{
	var savedPosition = Point(0,0)
	var savedScale: Float = 1.0f
	var savedOffset: Float = 0f

	var currentPosition = Point(0,0)
	var currentScale: Float = 1.0f
	var currentOffset: Float = 0f

	var angle = 0.0f

	private constructor(parcel: Parcel) : this() {
		savedPosition = parcel.readParcelable(Point::class.java.classLoader)!!
		savedScale = parcel.readFloat()
		savedOffset = parcel.readFloat()
		currentPosition = parcel.readParcelable(Point::class.java.classLoader)!!
		currentScale = parcel.readFloat()
		currentOffset = parcel.readFloat()
		angle = parcel.readFloat()
	}

	/** The names the print composer uses: offset, scale, rotation, and the size the offset is measured against. */
	val offset: Point get() = currentPosition
	val scale: Float get() = currentScale
	val rotation: Float get() = angle
	val baseSize: Float get() = currentOffset

	fun save() {
		// Copies the coordinates into the existing Point instead of assigning the reference, so
		// the two Points stay separate objects and later edits to currentPosition cannot alter the
		// snapshot.
		savedPosition.x = currentPosition.x
		savedPosition.y = currentPosition.y
		savedScale = currentScale
		savedOffset = currentOffset
	}

	fun restore() {
		currentPosition.x = savedPosition.x
		currentPosition.y = savedPosition.y
		currentScale = savedScale
		currentOffset = savedOffset
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeParcelable(savedPosition, flags)
		parcel.writeFloat(savedScale)
		parcel.writeFloat(savedOffset)
		parcel.writeParcelable(currentPosition, flags)
		parcel.writeFloat(currentScale)
		parcel.writeFloat(currentOffset)
		parcel.writeFloat(angle)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<PageTransform> = object : Parcelable.Creator<PageTransform> {
			override fun createFromParcel(parcel: Parcel): PageTransform {
				return PageTransform(parcel)
			}

			override fun newArray(size: Int): Array<PageTransform?> {
				return arrayOfNulls(size)
			}
		}
	}

	fun isChanged(): Boolean {
		// angle is not compared, so a rotation alone reports no change.
		return savedPosition.x != currentPosition.x || savedPosition.y != currentPosition.y
			|| savedScale != currentScale || savedOffset != currentOffset
	}
}
