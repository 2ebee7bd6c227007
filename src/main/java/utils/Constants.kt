package utils

/** Asset names and keys the match test reads. */
object Constants {
    /** The LED colour patterns (asset). */
    const val COLOR_PATTERN_JSON = "config/ColorPattern.json"
    /** The pattern whose colours are matched against the picture while it prints. */
    const val COLOR_PATTERN_KEY = "postDominentColor"
    const val PRINT_PATTERN_KEY = COLOR_PATTERN_KEY
    const val DOMINANT_COLOR_KEY = COLOR_PATTERN_KEY
    /** Duration of a pattern, in ms. */
    const val PATTERN_DURATION_KEY = "duration"
    const val PRINT_TIME_KEY = PATTERN_DURATION_KEY
    /** The picker hands a file copy back as a file URI: this prefix leaves its path. */
    const val PICKER_PATH_PREFIX = "file://"
}
