/*
 * Copies a collection's elements into an array by walking its iterator instead of trusting size,
 * so a collection that grows or shrinks during the copy still yields exactly the elements
 * iterated. toArray returns a new Object array, or one shared empty array. toTypedArray fills the
 * caller's array when the reported size fits, and otherwise allocates a new array of the same
 * component type. When iteration outruns size, both grow the array by about 1.5x, and when it
 * falls short they trim it.
 */
package app.lanvoro

fun Collection<*>.toArray(): Array<Any?> {
    val size = size
    if (size == 0) {
        return EMPTY_ARRAY
    }
    val iterator = iterator()
    if (!iterator.hasNext()) {
        return EMPTY_ARRAY
    }
    // Sized from the reported size; e.g. size 4 with 6 elements fills 4 slots, then grows to
    // (4*3+1)>>>1 = 6.
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) {
                return result
            }
            // The collection yielded more elements than it reported: grow by about 1.5x
            var newCapacity = ((i * 3) + 1).ushr(1)
            // True only when i*3+1 wraps so far that the halved value is no longer above i; the
            // capacity is then capped at Int.MAX_VALUE - 2.
            if (newCapacity <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newCapacity = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newCapacity)
        } else {
            if (!iterator.hasNext()) {
                // Fewer elements than reported: e.g. size 5 but 3 elements gives copyOf(3).
                return result.copyOf(i)
            }
        }
    }
}

fun Collection<*>.toTypedArray(other: Array<Any?>): Array<Any?> {
    val size = size
    if (size == 0) {
        // Nulls the first slot so the caller's array shows the elements end at once.
        if (other.isNotEmpty()) {
            other[0] = null
        }
        return other
    }
    val iterator = iterator()
    if (!iterator.hasNext()) {
        if (other.isNotEmpty()) {
            other[0] = null
        }
        return other
    } else {
        // A new array is made from the caller's array's component type, so the result keeps that
        // runtime element type.
        var result = if (size <= other.size) other
            else java.lang.reflect.Array.newInstance(other.javaClass.componentType, size) as Array<Any?>

        var i = 0
        while (true) {
            result[i++] = iterator.next()
            if (i >= result.size) {
                if (!iterator.hasNext()) return result
                // The collection yielded more elements than it reported: grow by about 1.5x
                var newCapacity = ((i * 3) + 1).ushr(1)
                if (newCapacity <= i) {
                    if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                    newCapacity = Int.MAX_VALUE - 2
                }
                result = result.copyOf(newCapacity)
            } else {
                if (!iterator.hasNext()) {
                    if (result === other) {
                        // Mark the end of the elements in the caller's larger array
                        other[i] = null
                        return other
                    } else {
                        return result.copyOf(i)
                    }
                }
            }
        }
    }

}
/**
 * A single zero-length array is reused for every empty toArray result.
 */
private val EMPTY_ARRAY = arrayOfNulls<Any?>(0)
