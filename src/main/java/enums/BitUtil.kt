package enums

object BitUtil {
    /** True when bit `bit` (0 = lowest) of value is 1. */
    fun isBitSet(value: Byte, bit: Int): Boolean = (value.toInt() shr bit) and 1 == 1
}
