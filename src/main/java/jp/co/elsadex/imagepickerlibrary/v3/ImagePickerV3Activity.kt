/*
 * Shows a full-screen media picker: device photos or videos are loaded into lists keyed by folder,
 * the folder names fill a sliding album list, and the chosen folder's items fill a grid. onCreate
 * must set configuration and albums before either adapter binds, because both bind callbacks read
 * those fields. selectAlbum rebuilds the shared photos list with a camera placeholder at index 0,
 * so grid position 0 returns a camera request and any other position returns that item. Results go
 * back to the caller as Intent extras: a showCamera flag, plus a MIME type and an image path or
 * URI string for a chosen item.
 */
package jp.co.elsadex.imagepickerlibrary.v3

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.imagepicker.fragments.ImagePickerActivityConfiguration
import app.imagepicker.fragments.MediaType
import imagepicker.ColorIds
import imagepicker.DrawableIds
import imagepicker.ImagePickerUtil
import imagepicker.LayoutIds
import imagepicker.ResourceIds
import imagepicker.StringIds
import java.io.File
import jp.co.elsadex.imagepickerlibrary.model.Photo
import sectionlist.GridSpacingDecoration
import sectionlist.ThumbnailAdapter

open class ImagePickerV3Activity : AppCompatActivity() {

    private lateinit var configuration: ImagePickerActivityConfiguration
    /**
     * Folder name to its media items, filled once in onCreate and read by album binding and
     * selectAlbum.
     */
    private lateinit var albums: HashMap<String, ArrayList<Photo>>
    private val albumNames = ArrayList<String>()
    private var albumsAdapter: ThumbnailAdapter<String>? = null
    private var photosAdapter: ThumbnailAdapter<Photo>? = null
    /**
     * Backing list of the grid adapter; selectAlbum clears and refills it in place so
     * photosAdapter keeps the same list reference.
     */
    private val photos = ArrayList<Photo>()
    /**
     * True while the album panel is shown; toggleAlbums flips it and selectAlbum forces it back to
     * false.
     */
    private var albumsVisible = false
    /**
     * elapsedRealtime in milliseconds of the last toggle that was accepted, used to drop taps made
     * while the slide animation still runs.
     */
    private var lastClickTime = 0L
    /**
     * Subclasses override these to restyle text; itemTypeface is always assigned to album titles,
     * while a null titleTypeface leaves the header's layout typeface alone.
     */
    open val itemTypeface: Typeface? = null
    open val titleTypeface: Typeface? = null

    /**
     * Key names for the result Intent extras read by the launching screen.
     */
    companion object {
        private const val REQUEST_CODE = 1058
        private const val KEY_SHOW_CAMERA = "showCamera"
        private const val KEY_IMAGE_PATH = "imagepath"
        private const val KEY_MIME_TYPE = "mimetype"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityImagePicker)

        // Get configuration
        intent?.extras?.let {
            // The configuration travels as a Serializable extra named "configuration" and is
            // attached to this activity before anything reads it.
            configuration = (it.getSerializable("configuration") as ImagePickerActivityConfiguration)
            configuration.attach(this)
            // The shared key from the edit status is set on Photo before any media is loaded.
            Photo.setSharedKey(configuration.editStatus.key)
            
            // Load all albums
            albums = when {
                configuration.mediaType == MediaType.VIDEO_ONLY -> 
                    ImagePickerUtil.getInstance().loadVideosByFolder(this)
                configuration.mediaType == MediaType.IMAGE_ONLY -> 
                    ImagePickerUtil.getInstance().loadMediaByFolder(this, false)
                else -> 
                    ImagePickerUtil.getInstance().loadMediaByFolder(this, true)
            }
        }

        // Prepare data
        if (albums.size > 0) {
            albumNames.addAll(albums.keys.toList())
            albumNames.sortWith(compareBy { albums[it]?.size })
            // This final sort leaves the names in natural String order, so selectAlbum(0) shows
            // the alphabetically first folder.
            albumNames.sort()
        }

        albumsAdapter = ThumbnailAdapter(albumNames, LayoutIds.albumItem, object : ThumbnailAdapter.ItemClickListener<String> {
            override fun bindItem(itemView: View, model: String, position: Int) {
                val headingContainer: ConstraintLayout = itemView.findViewById(ResourceIds.headingContainer)
                val itemContainer: ConstraintLayout = itemView.findViewById(ResourceIds.itemContainer)
                val arrowIndicator: ImageView = itemView.findViewById(ResourceIds.arrowIndicator)
                
                // The album row layout holds both a heading and an item part; only the item part
                // is used here.
                headingContainer.visibility = View.GONE
                itemContainer.visibility = View.VISIBLE
                arrowIndicator.visibility = if (configuration.isArrowVisible) View.VISIBLE else View.GONE
                
                val thumbnail = itemView.findViewById<ImageView>(ResourceIds.imageView)
                val title = itemView.findViewById<TextView>(ResourceIds.txtTitle)
                val subTitle = itemView.findViewById<TextView>(ResourceIds.subTitle)
                
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                title.typeface = itemTypeface
                
                // Thumbnail margins are zeroed so album thumbnails sit flush in the row.
                val params = thumbnail.layoutParams as ConstraintLayout.LayoutParams
                params.setMargins(0, 0, 0, 0)
                thumbnail.layoutParams = params
                
                subTitle.visibility = View.VISIBLE
                val photoList = albums[model]
                title.text = model
                // Subtitle shows the album's item count, e.g. a folder with 12 items shows "12".
                subTitle.text = photoList?.size.toString()
                ImagePickerUtil.getInstance().showPhoto(
                    this@ImagePickerV3Activity,
                    photoList?.get(0)!!,
                    thumbnail,
                    configuration.isCropEnabled
                )
            }
            
            override fun onItemClick(position: Int) {
                // Tapping an album swaps the grid contents and closes the panel through
                // selectAlbum.
                selectAlbum(position)
            }
        })

        photosAdapter = ThumbnailAdapter(photos, LayoutIds.photoItem, object : ThumbnailAdapter.ItemClickListener<Photo> {
            override fun bindItem(itemView: View, model: Photo, position: Int) {
                val thumbnail = itemView.findViewById<ImageView>(ResourceIds.imageView)
                val txtDuration = itemView.findViewById<TextView>(ResourceIds.txtDuration)
                
                // Index 0 is the placeholder added by selectAlbum, so it always draws the camera
                // drawable instead of loading an image.
                if (position == 0) {
                    thumbnail.setImageResource(DrawableIds.cameraItem)
                } else {
                    ImagePickerUtil.getInstance().showPhoto(
                        this@ImagePickerV3Activity,
                        model,
                        thumbnail,
                        configuration.isCropEnabled
                    )
                }
                
                // Only video items show the duration label; it is hidden otherwise because rows
                // are recycled.
                if (model.isVideo) {
                    txtDuration.visibility = View.VISIBLE
                    txtDuration.text = model.duration
                } else {
                    txtDuration.visibility = View.GONE
                }
            }
            
            override fun onItemClick(position: Int) {
                // The first item opens the camera
                if (position == 0) {
                    returnCameraResult()
                } else {
                    // Because of the placeholder, grid positions are offset by one: position 1 is
                    // the album's first item.
                    returnPhoto(photos[position])
                }
            }
        })

        // Get references
        val recyclerViewAlbums = findViewById<RecyclerView>(ResourceIds.recyclerViewAlbums)
        recyclerViewAlbums.layoutManager = LinearLayoutManager(this)
        recyclerViewAlbums.adapter = albumsAdapter

        val recyclerView = findViewById<RecyclerView>(ResourceIds.recyclerView)
        // Column count and spacing both come from the configuration, so the decoration and layout
        // manager must use the same spanCount.
        recyclerView.layoutManager = GridLayoutManager(this, configuration.spanCount)
        recyclerView.addItemDecoration(
            GridSpacingDecoration(
                configuration.spacing,
                configuration.spanCount,
                configuration.spacing,
                false
            )
        )
        recyclerView.adapter = photosAdapter

        // Select first album
        selectAlbum(0)

        // Toggle albums
        fun toggleAlbums() {
            // Taps less than 1000 ms apart are ignored, matching the animation duration; a second
            // tap 400 ms after the first does nothing.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return
            }
            lastClickTime = SystemClock.elapsedRealtime()
            
            if (albumsVisible) {
                // Hide albums
                findViewById<ImageView>(ResourceIds.albumsArrow).setImageResource(DrawableIds.arrowDown)
                albumsVisible = false
                
                // Hiding slides the panel from 0 up by its own height, e.g. a 600 px panel ends at
                // translationY -600, then becomes INVISIBLE.
                val albumsContainerViewHeight = findViewById<LinearLayout>(ResourceIds.albumsContainer).height
                findViewById<LinearLayout>(ResourceIds.albumsContainer).translationY = 0f
                
                ObjectAnimator.ofFloat(
                    findViewById<LinearLayout>(ResourceIds.albumsContainer),
                    "translationY",
                    -albumsContainerViewHeight.toFloat()
                ).apply {
                    duration = 1000
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {
                            // A separate background color is used only while the panel moves, and
                            // the normal one is restored at the end.
                            findViewById<LinearLayout>(ResourceIds.albumsContainer).setBackgroundColor(
                                ContextCompat.getColor(this@ImagePickerV3Activity, ColorIds.albumsBackgroundAnimating)
                            )
                        }
                        
                        override fun onAnimationEnd(animator: Animator) {
                            findViewById<LinearLayout>(ResourceIds.albumsContainer).visibility = View.INVISIBLE
                            findViewById<LinearLayout>(ResourceIds.albumsContainer).setBackgroundColor(
                                ContextCompat.getColor(this@ImagePickerV3Activity, ColorIds.albumsBackground)
                            )
                        }
                        
                        override fun onAnimationCancel(animator: Animator) {
                            // A cancelled hide still ends invisible so the panel state matches
                            // albumsVisible.
                            findViewById<LinearLayout>(ResourceIds.albumsContainer).visibility = View.INVISIBLE
                        }
                        
                        override fun onAnimationRepeat(animator: Animator) {}
                    })
                    start()
                }
            } else {
                // Show albums
                findViewById<ImageView>(ResourceIds.albumsArrow).setImageResource(DrawableIds.arrowUp)
                albumsVisible = true
                // The panel is made VISIBLE before reading its height; an INVISIBLE view keeps its
                // layout size, so the height is already measured.
                findViewById<LinearLayout>(ResourceIds.albumsContainer).visibility = View.VISIBLE
                
                val albumsContainerViewHeight = findViewById<LinearLayout>(ResourceIds.albumsContainer).height
                // Showing starts the panel one height above and animates it down to 0.
                findViewById<LinearLayout>(ResourceIds.albumsContainer).translationY = -albumsContainerViewHeight.toFloat()
                
                ObjectAnimator.ofFloat(
                    findViewById<LinearLayout>(ResourceIds.albumsContainer),
                    "translationY",
                    0f
                ).apply {
                    duration = 1000
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {
                            findViewById<LinearLayout>(ResourceIds.albumsContainer).setBackgroundColor(
                                ContextCompat.getColor(this@ImagePickerV3Activity, ColorIds.albumsBackgroundAnimating)
                            )
                        }
                        
                        override fun onAnimationEnd(animator: Animator) {
                            findViewById<LinearLayout>(ResourceIds.albumsContainer).setBackgroundColor(
                                ContextCompat.getColor(this@ImagePickerV3Activity, ColorIds.albumsBackground)
                            )
                        }
                        
                        override fun onAnimationCancel(animator: Animator) {}
                        override fun onAnimationRepeat(animator: Animator) {}
                    })
                    start()
                }
            }
        }

        // Set click listeners
        findViewById<ImageView>(ResourceIds.albumsArrow).setOnClickListener { toggleAlbums() }
        // The title text acts as a second toggle target next to the arrow.
        findViewById<TextView>(ResourceIds.txtTitle).setOnClickListener { toggleAlbums() }
        // Closing sets no result, so the caller receives Activity.RESULT_CANCELED.
        findViewById<ImageButton>(ResourceIds.closeButton).setOnClickListener { finish() }

        // Apply title typeface
        val typeface = titleTypeface
        if (typeface != null) {
            // Applied only when a subclass supplies a typeface, keeping the layout's own font
            // otherwise.
            findViewById<TextView>(ResourceIds.txtTitle).typeface = typeface
        }
    }

    open fun returnPhoto(photo: Photo) {
        // Touches are blocked while the item may be copied, so no other tap can start a second
        // result; the flag is cleared just before finishing.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        
        val intent = Intent()
        intent.putExtra(KEY_SHOW_CAMERA, false)
        // Every chosen-item result carries showCamera=false and the item's MIME type.
        intent.putExtra(KEY_MIME_TYPE, photo.mimeType)

        // Handle media with a URI
        val photoUri = photo.uri
        if (photoUri != null) {
            // Items with a content URI are copied through saveImage, and the returned URI string
            // is sent; this branch sets the result and returns early.
            val uri = ImagePickerUtil.getInstance().saveImage(this, photoUri)
            if (intent.putExtra(KEY_IMAGE_PATH, uri.toString()) != null) {
                setResult(RESULT_OK, intent)
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                finish()
                return
            }
        }

        // Handle file paths
        if (configuration.isCopyRequired) {
            val file = File(photo.path)
            val uri = ImagePickerUtil.getInstance().saveImage(
                this,
                Uri.fromFile(file),
                configuration.cacheFolder
            )
            intent.putExtra(KEY_IMAGE_PATH, uri.toString())
        } else {
            intent.putExtra(KEY_IMAGE_PATH, photo.path)
        }
        
        setResult(RESULT_OK, intent)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        finish()
    }

    /**
     * Subclasses can override this; the result holds only showCamera=true, leaving the caller to
     * start the camera.
     */
    open fun returnCameraResult() {
        val resultIntent = Intent()
        resultIntent.putExtra(KEY_SHOW_CAMERA, true)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    private fun selectAlbum(index: Int) {
        // Reset UI
        findViewById<ImageView>(ResourceIds.albumsArrow).setImageResource(DrawableIds.arrowDown)
        // Every album switch also closes the album panel and resets the arrow.
        findViewById<LinearLayout>(ResourceIds.albumsContainer).visibility = View.INVISIBLE
        albumsVisible = false
        
        // Get album
        val album = if (index < albumNames.size) {
            albumNames[index]
        } else {
            getString(StringIds.defaultAlbumTitle)
        }

        // Update title
        findViewById<TextView>(ResourceIds.txtTitle).text = album

        // Update photos
        photos.clear()
        val imageUri = "drawable://" + DrawableIds.cameraItem
        photos.add(Photo(imageUri, "png"))
        // A folder with 3 items yields a grid of 4 entries, camera first.
        photos.addAll(albums[album] ?: arrayListOf())
        photosAdapter?.notifyDataSetChanged()
    }
}
