/*
 * Shows the host's moments as a photo grid with section headings, one section per moment.
 * onCreateView flattens the map from MomentListCallback.getMoments into the single images list and
 * records where each moment starts, then gives those offsets to SectionedAdapter, which is built
 * around the private MomentAdapter that draws the photos. MomentAdapter holds a reference to the
 * same images list, so filling it after the adapters are built is what gives them their rows. Taps
 * go straight from MomentAdapter to the host's onImageSelected.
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
import imagepicker.PickerDefaults
import imagepicker.ResourceIds
import sectionlist.GridSpacingDecoration
import sectionlist.SectionedAdapter

class MomentListFragment : Fragment() {
    private lateinit var configuration: ImagePickerActivityConfiguration
    private var callback: MomentListCallback? = null
    private var adapter: SectionedAdapter? = null
    /**
     * Flat list of every moment's photos in map iteration order, shared with MomentAdapter.
     */
    private val images = ArrayList<Photo>()

    companion object {
        private var configKey = "config"

        fun getConfigKey(): String {
            return configKey
        }

        fun newInstance(configuration: ImagePickerActivityConfiguration): MomentListFragment {
            val fragment = MomentListFragment()
            val args = Bundle()
            args.putSerializable(getConfigKey(), configuration)
            fragment.arguments = args
            return fragment
        }
    }

    interface MomentListCallback {
        fun onImageSelected(image: Photo)
        fun getMoments(): HashMap<String, ArrayList<Photo>>
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws unless the context implements MomentListCallback; onCreateView and MomentAdapter
        // both rely on callback being set.
        if (context is MomentListCallback) {
            callback = context as MomentListCallback
        } else {
            throw RuntimeException("Activity must implement MomentListCallback")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            configuration =
                it.getSerializable(getConfigKey()) as ImagePickerActivityConfiguration
        } ?: ImagePickerActivityConfiguration()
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
            it.layoutManager = GridLayoutManager(context, configuration.columnCount)
        }
        recyclerView?.let {
            it.addItemDecoration(
                GridSpacingDecoration(
                    configuration.itemSpacing,
                    configuration.columnCount,
                    configuration.itemSpacing,
                    false
                )
            )
        }
        // A new MomentAdapter is created on every onCreateView, wrapping the images list that is
        // still empty and is filled below.
        val momentAdapter = MomentAdapter(images, context!!, callback!!, configuration.colorTheme)
        val adapter =
            SectionedAdapter(
                context!!,
                LayoutIds.sectionHeader, ResourceIds.sectionTitle, recyclerView,
                momentAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>,
                PickerDefaults.sectionHeaderStyle
            )
        // The local adapter shadows the field; this keeps the field pointing at it for
        // setSections.
        this.adapter = adapter
        recyclerView.adapter = adapter

        // Each section starts at the index of its first image in the flat list
        var count = 0
        val sections = ArrayList<SectionedAdapter.Section>()
        images.clear()
        // Moments A with 3 photos and B with 2 give sections (0, A) and (3, B) and a flat list of
        // 5; section order follows the map's iteration.
        callback!!.getMoments().forEach {
            sections.add(SectionedAdapter.Section(count, it.key))
            this.images.addAll(it.value)
            count += it.value.size
        }

        // Set after the list is full, so each start index matches images.
        this.adapter?.setSections(sections.toTypedArray())

        return view
    }

    override fun onDetach() {
        super.onDetach()
        // Only the fragment's reference is cleared; MomentAdapter keeps the listener it was given
        // in onCreateView.
        callback = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Draws one photo cell for MomentAdapter.
     */
    private class MomentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(image: Photo, context: Context, colorTheme: ColorTheme) {
            val thumbnail = itemView.findViewById<ImageView>(ResourceIds.imageView)
            val txtDuration = itemView.findViewById<TextView>(ResourceIds.txtDuration)
            ImagePickerUtil.getInstance().loadPhoto(context, image, thumbnail, colorTheme)
            // The duration is hidden for non-videos so a recycled cell drops an earlier video's
            // duration.
            if (image.isVideo()) {
                txtDuration.visibility = View.VISIBLE
                txtDuration.text = image.duration
            } else {
                txtDuration.visibility = View.GONE
            }
        }
    }

    /**
     * Draws the flat images list without headings; SectionedAdapter is given this adapter, and the
     * section start indexes are set on it separately.
     */
    private class MomentAdapter(
        val images: ArrayList<Photo>,
        val context: Context,
        val listener: MomentListCallback,
        val colorTheme: ColorTheme
    ) :
        RecyclerView.Adapter<MomentViewHolder>() {
    override fun getItemCount(): Int {
        // Both branches equal images.size, so an empty list gives 0.
        return if (images.size > 0) images.size else 0
    }

    override fun onBindViewHolder(holder: MomentViewHolder, position: Int) {
        val item = images[position]
        holder.bind(item, context, colorTheme)
        // A new listener is set on every bind; when tapped it reads images at the position from
        // this bind.
        holder.itemView.setOnClickListener {
            listener.onImageSelected(images[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MomentViewHolder {
        // Inflated with attachToRoot false because RecyclerView adds the view itself; parent only
        // supplies layout params.
        val view =
            LayoutInflater.from(parent.context).inflate(
                LayoutIds.imageItem,
                parent,
                false
            )
        return MomentViewHolder(view)
    }
}
}
