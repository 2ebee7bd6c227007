/*
 * Runs an image picker. An album list fragment is shown first, and choosing an album or a moment
 * swaps in an image or moment fragment on the back stack; that fragment reads its photos back
 * through the callback getters. The configuration arrives serialized in the launching intent and
 * must be read in onCreate before any callback or button uses it. Picking a photo puts its MIME
 * type and a path or URI into the result and finishes the activity. showingImages records whether
 * a second-level fragment is showing, so the cancel button either returns to the albums or closes
 * the picker.
 */
package jp.co.elsadex.imagepickerlibrary.v2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.imagepicker.fragments.AlbumListFragment
import app.imagepicker.fragments.ImageListFragment
import app.imagepicker.fragments.ImagePickerActivityConfiguration
import app.imagepicker.fragments.MomentListFragment
import jp.co.elsadex.imagepickerlibrary.model.Photo
import imagepicker.ImagePickerUtil
import imagepicker.R
import jp.co.elsadex.imagepickerlibrary.jni.WeldevikImageUtilWrapper

/**
 * Shows the album list, then the images or moments of the chosen album.
 *
 * The picked image is returned as the activity result: its path or URI under [imagePathKey]
 * and its MIME type under [mimeTypeKey].
 */


open class ImagePickerActivity: AppCompatActivity(), AlbumListFragment.AlbumListFragmentCallback, ImageListFragment.ImageListFragmentCallback, MomentListFragment.MomentListCallback {

    /**
     * Fragments call these getters and get an empty collection when nothing is stored, for example
     * after the other kind of selection cleared it.
     */
    override fun getImages(): ArrayList<Photo> = photoList ?: ArrayList()
    override fun getMoments(): HashMap<String, ArrayList<Photo>> = photoMap ?: HashMap()
    override fun onAlbumSelected(name: String?, images: ArrayList<Photo>?) {
        findViewById<TextView>(R.id.txtTitle).text = name
        photoList = images
        // Only one of photoList and photoMap is kept at a time, so getMoments returns empty while
        // an album is open.
        photoMap = null
        showingImages = true
        val imageFragment = ImageListFragment.newInstance(configuration)
        // addToBackStack lets back or cancel return to the album list.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, imageFragment).addToBackStack(null).commit()
    }
    override fun onImageSelected(photo: Photo) = onPhotoSelected(photo)
    open fun onPhotoSelected(photo: Photo) {
        // Touches are blocked while the result is built, so taps on the list cannot start a second
        // pick. Both return paths clear the flag before finishing.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        val intent = Intent()
        intent.putExtra(mimeTypeKey, photo.mimeType)
        // With either option the original location is returned as is
        if (configuration.isRawOutput || configuration.isNoProcessing) {
            intent.putExtra(imagePathKey, photo.uri?.toString() ?: photo.path)
            setResult(Activity.RESULT_OK, intent)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            finish()
            return
        }

        // Runs only when neither raw output nor no-processing is set; the result then carries the URI
        // returned here, not the photo's own location.
        val uri = ImagePickerUtil.getInstance().processPhoto(this, photo, configuration.outputDirectory, configuration.quality)
        intent.putExtra(imagePathKey, uri.toString())
        setResult(Activity.RESULT_OK, intent)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        finish()
    }
    override fun onMomentSelected(name: String?, images: HashMap<String, ArrayList<Photo>>?) {
        findViewById<TextView>(R.id.txtTitle).text = name
        photoMap = images
        photoList = null
        showingImages = true
        val imageFragment = MomentListFragment.newInstance(configuration)
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, imageFragment).addToBackStack(null).commit()
    }
    override fun onBackPressed() {
        // The title and flag are reset after the pop, even when back closes the activity from the
        // album list.
        super.onBackPressed()
        findViewById<TextView>(R.id.txtTitle).text = configuration.titleLabel
        showingImages = false
    }
    /**
     * Set only when the intent has extras; without them, the callbacks and the cancel button throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var configuration: ImagePickerActivityConfiguration
    private var photoList: ArrayList<Photo>? = null
    private var photoMap: HashMap<String, ArrayList<Photo>>? = null
    private var showingImages = false
    //region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_picker)
        WeldevikImageUtilWrapper.companion.shared
        intent?.extras?.let {
            configuration = it.getSerializable("configuration") as ImagePickerActivityConfiguration
            // Photo's shared key is set from the edit status before any fragment is created.
            Photo.setSharedKey(configuration.editStatus.key)
            val albumListFragment = AlbumListFragment.newInstance(configuration)
            // The album list is committed without a back stack entry, so it stays as the base
            // screen.
            supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, albumListFragment).commit()
            findViewById<TextView>(R.id.txtTitle).text = configuration.titleLabel
            findViewById<Button>(R.id.btnCancel).text = configuration.cancelLabel
        }
        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            if(showingImages) {
                // The pop runs synchronously, so the title is reset after the album list is back.
                supportFragmentManager.popBackStackImmediate()
                findViewById<TextView>(R.id.txtTitle).text = configuration.titleLabel
                showingImages = false
            }
            else{
                finish()
            }
        }
    }
    //endregion
    open fun findCachedViewById(id: Int): View? = findViewById(id)
    companion object{
        // The configuration is stored under "configuration", the key onCreate reads it back from.
        fun createIntent(context: Context, configuration: ImagePickerActivityConfiguration): Intent {
            return Intent(context, ImagePickerActivity::class.java).apply { putExtras(Bundle().apply { putSerializable("configuration", configuration) }) }
        }
        // The keys below are the ones onPhotoSelected puts into the result intent.
        val requestCode = 1058
        val imagePathKey = "imagepath"
        val mimeTypeKey = "mimetype"
    }
}
