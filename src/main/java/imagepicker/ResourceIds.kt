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
    /** Title of the v3 picker's header and of its album rows (the album item's title view). */
    val txtTitle = R.id.title
    val recyclerViewAlbums = R.id.recyclerViewAlbums
    val albumsContainer = R.id.albumsContainer
    val albumsArrow = R.id.albumsArrow
    val closeButton = R.id.closeButton
}
