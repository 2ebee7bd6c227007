/*
 * Gives the picker's layout resource ids short names, fixed when the object is first loaded.
 */
package imagepicker

/** Layouts of the picker's lists. */
object LayoutIds {
    val listFragment = R.layout.picker_list_fragment
    val albumItem = R.layout.picker_album_item
    val imageItem = R.layout.picker_image_item
    val sectionHeader = R.layout.picker_section_header
    val activityImagePicker = R.layout.picker_v3_activity
    /**
     * photoItem is the same layout as imageItem.
     */
    val photoItem = R.layout.picker_image_item
}
