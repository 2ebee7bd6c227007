package imagepicker

/** View ids inside the picker's layouts. */
object ResourceIds {
    val recyclerView = R.id.recyclerView
    val headingContainer = R.id.headingContainer
    val headingTitle = R.id.headingTitle
    val itemContainer = R.id.itemContainer
    val imageView = R.id.imageView
    val title = R.id.title
    val subTitle = R.id.subTitle
    val arrowIndicator = R.id.arrowIndicator
    val txtDuration = R.id.txtDuration
    val sectionTitle = R.id.sectionTitle
}
