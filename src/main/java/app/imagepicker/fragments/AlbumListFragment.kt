/*
 * Shows the picker's top-level list: a moments entry and the device's albums, loaded once in
 * onCreate according to the configured media type. onCreate fills the albums and moments maps,
 * then builds the flat string list items that ThumbnailAdapter renders. bindItem and onItemClick
 * both read items by position, so three things must stay in step: headings at 0 and 2, the moments
 * row at 1, and album names from 3 on, all set up in onCreate. Selections go to the host, which
 * must implement AlbumListFragmentCallback and is held only between onAttach and onDetach.
 */
package app.imagepicker.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.elsadex.imagepickerlibrary.model.Photo
import imagepicker.ImagePickerUtil
import imagepicker.LayoutIds
import imagepicker.ResourceIds
import sectionlist.ThumbnailAdapter

class AlbumListFragment : Fragment(), ThumbnailAdapter.ItemClickListener<String> {
    /**
     * Read from the arguments in onCreate; if the arguments hold none, onCreate throws unless it
     * has already returned for lack of a context.
     */
    private var configuration: ImagePickerActivityConfiguration? = null
    private var callback: AlbumListFragmentCallback? = null
    private var adapter: ThumbnailAdapter<String>? = null
    /**
     * Both maps are filled in onCreate; bindItem and onItemClick read them, so they assume
     * onCreate ran to the end.
     */
    private lateinit var albums: HashMap<String, ArrayList<Photo>>
    private lateinit var moments: HashMap<String, ArrayList<Photo>>
    /**
     * Row labels in display order: three labels, then album names; it stays empty when moments is
     * empty, so no albums are listed then either.
     */
    private val items = ArrayList<String>()

    override fun onItemClick(position: Int) {
        // Positions 0 and 2 are headings, position 1 is the moments entry
        when (position) {
            0, 2 -> {}
            1 -> {
                // The moments row passes its label and the whole moments map rather than a single
                // list.
                callback?.onMomentSelected(items[position], moments)
            }

            else -> {
                // The name came from albums.keys in onCreate, so the lookup finds it and the !!
                // holds.
                callback?.onAlbumSelected(items[position], albums[items[position]]!!)
            }
        }
    }


    companion object {
        fun newInstance(configuration: ImagePickerActivityConfiguration): AlbumListFragment {
            val fragment = AlbumListFragment()
            val args = Bundle()
            // Stored under "configuration", the key onCreate reads back.
            args.putSerializable("configuration", configuration)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Implemented by the host context; an album selection passes one album's list, a moment
     * selection passes all moments.
     */
    interface AlbumListFragmentCallback {
        fun onAlbumSelected(albumName: String?, images: ArrayList<Photo>?)
        fun onMomentSelected(momentName: String?, images: HashMap<String, ArrayList<Photo>>?)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws when attached to a context that is not a callback, so callback is non-null from
        // here until onDetach clears it.
        if (context is AlbumListFragmentCallback) {
            callback = context as AlbumListFragmentCallback
        } else {
            throw RuntimeException("Activity must implement AlbumListFragmentCallback")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            configuration = it.getSerializable("configuration") as ImagePickerActivityConfiguration
        }
        // Without a context nothing is loaded and no adapter is created, so onCreateView later
        // sets a null adapter.
        val ctx = context ?: return
        if (configuration != null) {
            configuration!!.loadResources(ctx)
        }
        // Throws when the arguments held no configuration; loadResources above is then skipped.
        val config = configuration ?: throw Exception("pass ImagePickerActivityConfiguration as bundle")
        Photo.setSharedKey(config.editStatus.key)

        // VIDEO_ONLY uses the video loaders, IMAGE_ONLY passes false to the media loaders, and any
        // other media type passes true.
        if (config.mediaType == MediaType.VIDEO_ONLY) {
            albums = ImagePickerUtil.getInstance().loadVideosByFolder(ctx)
            moments = ImagePickerUtil.getInstance().loadDatedVideosByFolder(ctx)
        } else if (config.mediaType == MediaType.IMAGE_ONLY) {
            albums = ImagePickerUtil.getInstance().loadMediaByFolder(ctx, false)
            moments = ImagePickerUtil.getInstance().loadDatedMediaByFolder(ctx, false)
        } else {
            albums = ImagePickerUtil.getInstance().loadMediaByFolder(ctx, true)
            moments = ImagePickerUtil.getInstance().loadDatedMediaByFolder(ctx, true)
        }
        // Cleared before rebuilding so rows are never appended twice.
        items.clear()

        if (moments.size > 0) {
            configuration?.let {
                // Each label is force-unwrapped, so all three must be non-null here or this
                // throws.
                items.add(it.momentsLabel!!)
                items.add(it.allMomentsLabel!!)
                items.add(it.albumsLabel!!)

                // Albums ordered by item count, largest first
                val sortedKeys = albums.keys.toList().sortedBy { albums[it]?.size }.toCollection(ArrayList())
                // Sorting is ascending by count and then reversed: counts A=3, B=10, C=5 sort to
                // A, C, B and reverse to B, C, A, so B lands at position 3.
                sortedKeys.reverse()
                items.addAll(sortedKeys)
            }
        }
        // Built once here; onCreateView only attaches it.
        adapter = ThumbnailAdapter(items, LayoutIds.albumItem, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(LayoutIds.listFragment, container, false)
        val recyclerView = view.findViewById<RecyclerView>(ResourceIds.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        return view
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so taps after detach are dropped.
        callback = null
    }

    /**
     * Both containers are toggled on every bind, because a reused view may switch between heading
     * and row.
     */
    override fun bindItem(view: View, item: String, position: Int) {
        val headingContainer = view.findViewById<ConstraintLayout>(ResourceIds.headingContainer)
        val itemContainer = view.findViewById<ConstraintLayout>(ResourceIds.itemContainer)
        // Positions 0 and 2 show a heading instead of an album row
        if (position == 0 || position == 2) {
            headingContainer.visibility = View.VISIBLE
            itemContainer.visibility = View.GONE
            val title = view.findViewById<TextView>(ResourceIds.headingTitle)
            title.text = item
        } else {
            headingContainer.visibility = View.GONE
            itemContainer.visibility = View.VISIBLE
            val thumbnail = view.findViewById<ImageView>(ResourceIds.imageView)
            val title = view.findViewById<TextView>(ResourceIds.title)
            val count = view.findViewById<TextView>(ResourceIds.subTitle)
            val arrow = view.findViewById<ImageView>(ResourceIds.arrowIndicator)
            // configuration is non-null once onCreate has completed.
            arrow.visibility = if (configuration!!.isArrowVisible) View.VISIBLE else View.GONE
            title.text = item
            if (position == 1) {
                count.visibility = View.VISIBLE
                // The moments row shows no count; the text is cleared so an album count from an
                // earlier bind does not remain.
                count.text = ""
                // Takes the first key in the map's iteration order and uses its first photo as the
                // thumbnail; an empty or missing list skips loading.
                val listMoment = moments.keys.toList()[0]
                val field = moments[listMoment]
                if (field != null && field.size > 0) {
                    context?.let {
                        ImagePickerUtil.getInstance().loadPhoto(it, field[0], thumbnail, configuration!!.colorTheme)
                    }
                }
            } else {
                count.visibility = View.VISIBLE
                val field = albums[item]
                if (field != null) {
                    val fieldSize = field.size
                    // The count is the album size, so an album of 10 photos shows "10", and
                    // field[0] supplies the thumbnail.
                    count.text = fieldSize.toString()
                    context?.let {
                        ImagePickerUtil.getInstance().loadPhoto(it, field[0], thumbnail, configuration!!.colorTheme)
                    }
                }
            }
        }
    }

    fun onBindView(view: View, item: Any, pos: Int) {
        // The cast requires item to be one of the labels or album names.
        bindItem(view, item as String, pos)
    }

    override fun onDestroyView() {
        // Only calls through to the superclass; adapter, items and both maps stay set for the next
        // onCreateView.
        super.onDestroyView()
    }
}
