package utils

/** Why the collection is opened: to look, to delete stamps (the limit is reached), to pick one. */
enum class NavigationAction { DEFAULT, DELETE, ICON_PICK }
