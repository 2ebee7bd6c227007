package events

/** History changed; flag is true when items were deleted. */
class FlagEvent(val flag: Boolean)
