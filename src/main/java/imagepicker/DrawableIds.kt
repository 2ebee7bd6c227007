package imagepicker

/** Drawables of the one-screen (v3) picker. */
object DrawableIds {
    val cameraItem = R.drawable.picker_v3_camera_item
    val arrowDown = R.drawable.picker_v3_arrow_down
    val arrowUp = R.drawable.picker_v3_arrow_up
}
