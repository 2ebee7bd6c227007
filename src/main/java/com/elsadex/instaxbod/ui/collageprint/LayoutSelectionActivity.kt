/*
 * Shows the collage layouts in two thumbnail grids and sends a tap to the next screen. onCreate
 * sets the layout and toolbar title, then fills a four-column grid of separate frames and a
 * three-column grid of combinations. Each grid gets its models from AppUtils and a
 * ThumbnailAdapter whose listener draws each thumbnail from the app's assets. A tap on a separate
 * frame opens the editor with that layout's position. A tap on a combination opens the image and
 * video picker with a combination print request. Both taps are handled only when shouldHandleClick
 * returns true.
 */
package com.elsadex.instaxbod.ui.collageprint

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elsadex.instaxbod.model.CombinationModel
import com.elsadex.instaxbod.model.SeparateModel
import com.elsadex.instaxbod.ui.BaseActivity
import com.elsadex.instaxbod.ui.EditScreenActivity
import com.elsadex.instaxbod.ui.imagepicker.ImageAndVideoSelectActivity
import com.elsadex.instaxminiLink.R
import app.imagepicker.fragments.MediaType
import print.PrintTypeInfo
import sectionlist.ThumbnailAdapter
import analytics4.ScreenTracker
import app.image.AppUtils
import app.image.PrintCategory
import java.io.IOException

/**
 * A page to display all of the collage layout selections.
 */
class LayoutSelectionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collage_layout)
        val screenTracker = ScreenTracker()
        screenTracker.trackLayoutSelection()
        val toolbarTitle = getString(R.string.layout_select)
        setToolbarTitle(toolbarTitle)
        // Four thumbnails per row for the separate frames; the combination grid below uses three.
        val separateLayoutManager = GridLayoutManager(this, 4)
        (findViewById<View>(R.id.separate_layout_list) as RecyclerView).layoutManager = separateLayoutManager
        val separateModels = AppUtils.loadSeparateFrames(this)
        val separateAdapter = ThumbnailAdapter(
            separateModels, R.layout.item_collage_layout,
            object : ThumbnailAdapter.ItemClickListener<SeparateModel> {
                override fun onItemClick(position: Int) {
                    // Only the adapter position is passed, not the model, so the editor gets the
                    // layout as its index in the list from loadSeparateFrames.
                    if (shouldHandleClick()) EditScreenActivity.startWithLayout(this@LayoutSelectionActivity, position)
                }

                override fun bindItem(itemView: View, model: SeparateModel, position: Int) {
                    try {
                        // model.thumbnail is opened as a path inside the app's assets, and a
                        // missing file throws IOException, which is caught below.
                        val inputStream = assets.open(model.thumbnail)
                        Drawable.createFromStream(inputStream, null)
                            .also { (itemView.findViewById<View>(R.id.image) as ImageView).setImageDrawable(it) }
                        inputStream.close()
                    } catch (e: IOException) {
                        // the thumbnail stays empty when the asset cannot be read
                    }
                }
            }
        )
        (findViewById<View>(R.id.separate_layout_list) as RecyclerView).adapter = separateAdapter
        val combinationLayoutManager = GridLayoutManager(this, 3)
        (findViewById<View>(R.id.combination_layout_list) as RecyclerView)
            .apply { layoutManager = combinationLayoutManager }
            .also {
                // Loaded inside also, so the models and the adapter exist only within the block
                // that wires the combination list.
                val combinationModels = AppUtils.loadCombinations(this)
                val combinationAdapter = ThumbnailAdapter(
                    combinationModels, R.layout.item_combination_layout,
                    object : ThumbnailAdapter.ItemClickListener<CombinationModel> {
                        override fun onItemClick(position: Int) {
                            if (shouldHandleClick()) {
                                // For a combination print, the picker offers both images and
                                // videos.
                                val mediaTypeBundle = buildMediaDialogOptions(MediaType.IMAGE_AND_VIDEO)
                                // The request pairs the combination category with the tapped
                                // position, so the third thumbnail gives position 2.
                                val request = PrintTypeInfo(PrintCategory.COMBINATION, position)
                                ImageAndVideoSelectActivity.companion.start(this@LayoutSelectionActivity, mediaTypeBundle, request)
                            }
                        }

                        override fun bindItem(itemView: View, model: CombinationModel, position: Int) {
                            try {
                                val imageView = itemView.findViewById<View>(R.id.image) as ImageView
                                val inputStream = assets.open(model.thumbnail)
                                val drawable = Drawable.createFromStream(inputStream, null)
                                imageView.setImageDrawable(drawable)
                                // The color int 0 is fully transparent, so the view shows only the
                                // drawable with no background colour behind it.
                                imageView.setBackgroundColor(0)
                                inputStream.close()
                            } catch (e: IOException) {
                                // the thumbnail stays empty when the asset cannot be read
                            }
                        }
                    }
                )
                it.adapter = combinationAdapter
            }
    }

    companion object {
        /**
         * Opens this screen with an intent that has no extras, and onCreate reads nothing from it.
         */
        fun start(context: Context) {
            val intent = Intent(context, LayoutSelectionActivity::class.java)
            context.startActivity(intent)
        }
    }
}
