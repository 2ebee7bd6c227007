/*
 * Shows one list of photos as a grid and reports a tapped photo to the host. The host must
 * implement ImageListFragmentCallback: onCreateView pulls the photos from its getImages, and
 * onItemClick sends the chosen Photo to onImageSelected. The configuration read in onCreate sets
 * the column count, the item spacing and the color theme used when loading thumbnails.
 */
package app.imagepicker.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.elsadex.imagepickerlibrary.model.Photo
import imagepicker.ImagePickerUtil
import imagepicker.LayoutIds
import imagepicker.ResourceIds
import sectionlist.GridSpacingDecoration
import sectionlist.ThumbnailAdapter

class ImageListFragment : Fragment(), ThumbnailAdapter.ItemClickListener<Photo> {
    private lateinit var configuration: ImagePickerActivityConfiguration
    private var callback: ImageListFragmentCallback? = null
    private var adapter: ThumbnailAdapter<Photo>? = null
    /**
     * The list handed to the adapter in onCreate; onCreateView refills it in place, so rows appear
     * only once a view is created.
     */
    private val images = ArrayList<Photo>()

    override fun onItemClick(position: Int) {
        // position indexes images directly; after onDetach callback is null and the tap is
        // dropped.
        callback?.onImageSelected(images[position])
    }

    companion object {
        /**
         * Shared by newInstance and onCreate so both use the same argument key.
         */
        private var configKey = "config"

        fun getConfigKey(): String {
            return configKey
        }

        fun newInstance(configuration: ImagePickerActivityConfiguration): ImageListFragment {
            val fragment = ImageListFragment()
            val args = Bundle()
            args.putSerializable(getConfigKey(), configuration)
            fragment.arguments = args
            return fragment
        }
    }

    interface ImageListFragmentCallback {
        fun onImageSelected(image: Photo)
        fun getImages(): ArrayList<Photo>
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws unless the context implements the callback, which lets onCreateView force-unwrap
        // callback.
        if (context is ImageListFragmentCallback) {
            callback = context as ImageListFragmentCallback
        } else {
            throw RuntimeException("Activity must implement ImageListFragmentCallback")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            configuration =
                it.getSerializable(getConfigKey()) as ImagePickerActivityConfiguration
        } ?: ImagePickerActivityConfiguration()

        adapter = ThumbnailAdapter(images, LayoutIds.imageItem, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(LayoutIds.listFragment, container, false)
        val recyclerView = view.findViewById<RecyclerView>(
            ResourceIds.recyclerView
        )
        recyclerView?.let {
            // The same columnCount is passed to the spacing decoration below.
            it.layoutManager = GridLayoutManager(context, configuration.columnCount)
        }
        recyclerView?.let {
            it.addItemDecoration(
                GridSpacingDecoration(
                    configuration.itemSpacing,
                    configuration.columnCount,
                    configuration.itemSpacing, false
                )
            )
        }
        recyclerView?.adapter = adapter

        images.clear()
        // Refilled from the host each time a view is created, then notifyDataSetChanged rebinds
        // every row; callback is set here because onAttach runs before onCreateView.
        images.addAll(callback!!.getImages())
        adapter!!.notifyDataSetChanged()
        return view
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    fun bindImage(view: View, image: Photo, position: Int) {
        val thumbnail = view.findViewById<ImageView>(
            ResourceIds.imageView
        )
        val txtDuration = view.findViewById<TextView>(
            ResourceIds.txtDuration
        )
        // context!! requires the fragment to be attached while rows are bound.
        ImagePickerUtil.getInstance().loadPhoto(context!!, image, thumbnail, configuration.colorTheme)
        // The duration label is hidden for non-videos so a reused view does not keep an earlier
        // video's duration.
        if (image.isVideo()) {
            txtDuration.visibility = View.VISIBLE
            txtDuration.text = image.duration
        } else {
            txtDuration.visibility = View.GONE
        }
    }

    override fun bindItem(view: View, item: Photo, pos: Int) {
        // The adapter calls this for each row; pos is not used.
        bindImage(view, item, pos)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
