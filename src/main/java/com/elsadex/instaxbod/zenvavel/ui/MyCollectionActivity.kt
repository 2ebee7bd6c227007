/*
 * Lets the user browse and pick stickers, emoji, or stored icons for printing and the editor, and
 * manages deleting stored icons. Packs are read from a bundled JSON asset into stickerPacks. A
 * CategoryAdapter of five buttons decides which of loadEmojiStickers, loadStickerPack or
 * loadZenvavelIcons fills the shared grid RecyclerView. Every pick ends in finishWithIcon, which
 * returns a result to the editor or caller, or opens Link Integration and stays alive, using
 * resultDelivered and needsRefresh to handle the return. Delete mode and the sliding submenu are
 * driven by the deleteMode, menuOpen and menuAnimating flags, which the click handlers read before
 * acting.
 */
package com.elsadex.instaxbod.zenvavel.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.PaintCompat
import androidx.core.view.drawToBitmap
import androidx.emoji.widget.EmojiAppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.base.BaseActivity
import app.collection.EmojiAdapter
import app.collection.IconAdapter
import app.collection.ItemClickListener
import app.collection.StickerAdapter
import app.emoji.EmojiSupport
import app.history.entity.IconEntity
import app.image.AnalyticsEvent
import app.image.AppUtils
import app.image.JsonUtils
import app.image.MediaSaver
import app.image.ViewExtensions
import configuration.IconNavigationConfiguration as NavigationConfiguration
import utils.NavigationAction as NavigationType
import printer.PrinterType
import app.res2.ResourceIds
import app.sticker.StickerType
import analytics3.AnalyticsLogger
import analytics4.ScreenTracker
import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxbod.components.DialogHelper
import com.elsadex.instaxminiLink.R
import jp.co.elsadex.zenvavel.linkIntegration.LinkIntegrationActivity
import org.json.JSONArray
import sectionlist.GridSpacingDecoration
import sectionlist.ThumbnailAdapter

/**
 * Implements ItemClickListener so IconAdapter can report taps on stored icons through onItemClick.
 */
class MyCollectionActivity : BaseActivity(), ItemClickListener {
    /**
     * Set from the launching intent; when true, picks go back to the editor as a result and the
     * category bar stays visible.
     */
    private var iconSelectionForEditor = false

    /**
     * Category whose content is in the grid; onResume and updateEmptyImage compare it with
     * StickerType.ZENVAVEL.value.
     */
    private var currentCategory: Int = StickerType.ZENVAVEL.value

    /** Adapter of the large emoji view that is rendered into bitmaps for emoji stickers. */
    private lateinit var emojiLargeAdapter: ThumbnailAdapter<String>
    /**
     * Set only when emojiLargeAdapter binds its item, so emoji picks made before that binding do
     * nothing.
     */
    private var emojiTextView: EmojiAppCompatTextView? = null

    /**
     * Holds the icons from the database in adapter order, so adapter positions index straight into
     * it.
     */
    private lateinit var iconsList: List<IconEntity>
    private lateinit var iconsAdapter: IconAdapter
    private lateinit var categoryAdapter: CategoryAdapter

    /**
     * Indexed by StickerType.value, so the JSON array order must match those values.
     */
    private val stickerPacks = ArrayList<StickerCollection>()
    /**
     * Set when Link Integration is opened, so onResume reloads the icons that the other screen may
     * have changed.
     */
    private var needsRefresh = false

    private lateinit var navigationType: NavigationType

    /**
     * emojiOrIconList holds emoji characters for the emoji pack and the raw JSON strings for other
     * packs; both paths are null when the JSON has none.
     */
    data class StickerCollection(
        private val type: String,
        val emojiOrIconList: ArrayList<String>,
        val editPartsPath: String?,
        val printPartsPath: String?,
    )

    /**
     * In delete mode the menu toggle button confirms deletion and the back button leaves the mode.
     */
    private var deleteMode = false
    /**
     * Changed only when an animation ends or delete mode is exited, not when a toggle starts.
     */
    private var menuOpen = false
    /**
     * True from toggle start to animation end, so clicks during a slide do not start a second
     * toggle.
     */
    private var menuAnimating = false

    // SUB MENU ————————————————————————————————————————————————————————————————————————————————————————————

    private fun toggleSubMenu(isOpen: Boolean) {
        // Cleared in onAnimationEnd, so an animation that never finishes leaves the toggle and
        // overlay clicks ignored.
        menuAnimating = true

        // The delete button exists only for ZENVAVEL icons. The two rounded backgrounds are
        // swapped so the visible top button carries the top shape.
        if (categoryAdapter.selected == StickerType.ZENVAVEL.value) {
            ViewExtensions.INSTANCE.show(findViewById<LinearLayout>(ResourceIds.buttonMenuDeleteLayout))
            findViewById<LinearLayout>(ResourceIds.buttonMenuDeleteLayout).background = getDrawable(R.drawable.btn_submenu_top)
            findViewById<LinearLayout>(ResourceIds.buttonMenuMainLayout).background = getDrawable(R.drawable.btn_submenu_bottom)
        } else {
            ViewExtensions.INSTANCE.makeInvisible(findViewById<LinearLayout>(ResourceIds.buttonMenuDeleteLayout))
            findViewById<LinearLayout>(ResourceIds.buttonMenuDeleteLayout).background = getDrawable(R.drawable.btn_submenu_bottom)
            findViewById<LinearLayout>(ResourceIds.buttonMenuMainLayout).background = getDrawable(R.drawable.btn_submenu_top)
        }

        // One animation object serves both directions; its end listener decides the final
        // visibility.
        val anim =
            AnimationUtils.loadAnimation(
                this,
                if (isOpen) R.anim.slide_from_bottom_up else R.anim.slide_to_bottom_down,
            )

        findViewById<LinearLayout>(ResourceIds.submenuLayout).startAnimation(anim)

        // On open the submenu must be visible before the slide plays. On close it stays visible
        // until the slide ends, and only the overlay disappears at once.
        if (isOpen) {
            findViewById<LinearLayout>(ResourceIds.submenuLayout).visibility = View.VISIBLE
            findViewById<ImageView>(ResourceIds.submenuOverlay).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(ResourceIds.submenuOverlay).visibility = View.INVISIBLE
        }

        anim.setAnimationListener(
            object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    // menuOpen is flipped, not set from isOpen, so it stays correct only if each
                    // call reverses the current state.
                    menuOpen = !menuOpen
                    menuAnimating = false
                    // Hiding happens here, after the slide-out, so the closing animation stays
                    // visible.
                    if (!menuOpen) findViewById<LinearLayout>(ResourceIds.submenuLayout).visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animation) {}
            },
        )
    }

    /** Leaves delete mode, or finishes with the current icon count as result. */
    private fun returnToNavigation() {
        // DELETE navigation finishes even when delete mode is active. Otherwise an active delete
        // mode is exited first, and the screen finishes only on a later back press.
        when {
            (navigationType == NavigationType.DELETE) -> {
                // Returns the fresh icon count so the caller can update after deletions.
                val resultIntent = Intent()
                val navigationConfig = NavigationConfiguration()
                navigationConfig.setIconCount(database.printHistoryDao().countIcons())

                resultIntent.putExtra("navigationConfiguration", navigationConfig)
                setResult(Activity.RESULT_OK, resultIntent)

                finish()
            }
            deleteMode -> exitDeleteMode()
            else -> {
                val resultIntent = Intent()
                val navigationConfig = NavigationConfiguration()
                navigationConfig.setIconCount(database.printHistoryDao().countIcons())

                resultIntent.putExtra("navigationConfiguration", navigationConfig)
                setResult(Activity.RESULT_OK, resultIntent)

                finish()
            }
        }
    }

    // UI MENU ——————————————————————————————————————————————————————————————————————————————————————————————

    private fun enterDeleteMode() {
        // Flag, button images and adapter selection mode change together; exitDeleteMode undoes
        // each of them.
        deleteMode = true
        findViewById<ImageView>(ResourceIds.menuToggleButton).setImageResource(R.drawable.ic_delete)
        findViewById<ImageView>(ResourceIds.backButton).setImageResource(R.drawable.ic_close_b)
        // Closing the submenu here lets its end listener flip menuOpen back to false.
        iconsAdapter.setSelectionMode(true)
        toggleSubMenu(false)
    }

    private fun exitDeleteMode() {
        deleteMode = false
        menuOpen = false
        // Selection is cleared before selection mode is turned off, so re-entering delete mode
        // starts with nothing selected.
        iconsAdapter.clearSelection()
        iconsAdapter.setSelectionMode(false)
        findViewById<ImageView>(ResourceIds.menuToggleButton).setImageResource(R.drawable.ic_sub_menu)
        findViewById<ImageView>(ResourceIds.backButton).setImageResource(R.drawable.icon_button_back_normal)
    }

    /** Converts hexadecimal string to Unicode emoji (e.g. "1F600" → "😀"), or null if it can't be shown. */
    private fun hexToEmoji(hexString: String): String? {
        // An unsupported but valid code point gives null, so the entry is dropped. Unparseable
        // text such as "ZZ", or a value above 10FFFF that Character.toChars rejects, takes the
        // catch branch and returns the fallback emoji.
        return try {
            val emoji = String(Character.toChars(hexString.toInt(16)))

            // EmojiSupport is tried first; the system font check through PaintCompat.hasGlyph lets
            // older emoji pass when the emoji library lacks them.
            if (EmojiSupport.getInstance().hasEmoji(emoji) || PaintCompat.hasGlyph(Paint(), emoji)) {
                emoji
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AnalyticsTracker.logNativeError(AnalyticsEvent.JSON_LOAD_ERROR.code, "error converting the emoji string $hexString. ${e.message}")
            // Fallback so a broken JSON entry still shows a usable emoji.
            String(Character.toChars(0x1F600)) // Grinning face
        }
    }

    // SETUP ————————————————————————————————————————————————————————————————————————————————————————————————

    /** Loads the sticker packs from the bundled JSON asset. */
    private fun loadStickerList() {
        // A missing asset returns early and leaves stickerPacks empty.
        val jsonString = AppUtils.loadJsonFromAsset(this, "StickerIcons/stickerList.json") ?: return

        // Packs parsed before a failing entry stay in stickerPacks; the rest are skipped and the
        // error is logged.
        try {
            val jsonArray = JSONArray(jsonString)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val type = jsonObject.getString("type")
                val editPartsPath = JsonUtils.INSTANCE.getStringOrNull(jsonObject, "editPartsPath")
                val printPartsPath = JsonUtils.INSTANCE.getStringOrNull(jsonObject, "printPartsPath")

                val dataArray = jsonObject.getJSONArray("data")
                val imageList = arrayListOf<String>()
                for (index in 0 until dataArray.length()) {
                    var data: String? = dataArray.getString(index)
                    // Only "emoji" packs are converted; other packs keep the strings exactly as
                    // stored.
                    if (type == "emoji") {
                        // Convert Unicode to readable characters
                        data = hexToEmoji(data!!)
                    }
                    // Drops emoji that the device can't render, so the emoji grid can be shorter
                    // than the JSON list.
                    if (data != null) {
                        imageList.add(data)
                    }
                }

                val stickerCollection =
                    StickerCollection(
                        type = type,
                        emojiOrIconList = imageList,
                        editPartsPath = editPartsPath,
                        printPartsPath = printPartsPath,
                    )
                stickerPacks.add(stickerCollection)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AnalyticsTracker.logNativeError(AnalyticsEvent.JSON_LOAD_ERROR.code, "error parsing json file StickerIcons/stickerList.json. ${e.message}")
        }
    }

    private fun setupMenuListeners() {
        // The submenu and overlay start hidden, matching menuOpen = false.
        findViewById<LinearLayout>(ResourceIds.submenuLayout).visibility = View.INVISIBLE
        findViewById<ImageView>(ResourceIds.submenuOverlay).visibility = View.INVISIBLE
        // The toggle button has two jobs: it opens or closes the submenu, and in delete mode it
        // confirms deletion.
        findViewById<ImageView>(ResourceIds.menuToggleButton).setOnClickListener { v -> onMenuToggleClick(v) }

        findViewById<ImageView>(ResourceIds.submenuOverlay).setOnClickListener { v -> onMenuOverlayClick(v) }
    }

    private fun setupCategoryButtons(initialCategory: Int) {
        // A button's position in this list is the category value passed to loadCategory, so the
        // order must follow the StickerType values.
        val categoryViews =
            arrayListOf<FrameLayout>(
                findViewById<FrameLayout>(ResourceIds.categoryEmoji),
                findViewById<FrameLayout>(ResourceIds.categorySticker1),
                findViewById<FrameLayout>(ResourceIds.categorySticker2),
                findViewById<FrameLayout>(ResourceIds.categorySticker3),
                findViewById<FrameLayout>(ResourceIds.categoryZenvavel),
            )
        // Outside editor mode the category bar is hidden, so ZENVAVEL is highlighted whatever
        // category was requested.
        val initial =
            if (iconSelectionForEditor) {
                initialCategory
            } else {
                StickerType.ZENVAVEL.value
            }
        // Leaving ZENVAVEL ends delete mode, since only stored icons can be deleted. The callback
        // runs only when the selection actually changes.
        categoryAdapter = CategoryAdapter(categoryViews, initial, callback = { category ->
            if (category != StickerType.ZENVAVEL.value && deleteMode) exitDeleteMode()
            loadCategory(category)
        })
    }

    /**
     * Lazy so the lookup happens after setContentView and then reuses the same view.
     */
    private val emptyIcons by lazy {
        findViewById<ConstraintLayout>(ResourceIds.fgIconEmptyLayout)
    }

    /** Emojis */
    private fun loadEmojiStickers() {
        // Setup emojis
        val emojiCollection = stickerPacks[StickerType.EMOJI.value]
        // Emoji use a six-column grid; sticker packs and icons use three.
        setupGridLayout(6)
        // The emoji is drawn into the large TextView, rendered to a bitmap and saved as a temp
        // PNG, and that file path is returned as the pick.
        val emojiAdapter =
            EmojiAdapter(this, emojiCollection.emojiOrIconList) { _, emojiText, selectedIconIndex ->
                val emojiTv = emojiTextView
                emojiTv?.text = emojiText

                // post waits until the new text has been laid out, so drawToBitmap captures the
                // updated emoji, not the previous one.
                emojiTv?.post {
                    // Convert Emojis to Images
                    val emojiBitmap = emojiTextView?.drawToBitmap()
                    if (emojiBitmap != null) {
                        val cacheDir = MediaSaver.INSTANCE.getTempDirectory(this)
                        val emojiImageFile =
                            MediaSaver.INSTANCE.saveBitmapToFile(
                                emojiBitmap,
                                cacheDir,
                                "emoji_temp_${readSelectedIconIndex()}.png",
                            )
                        // The counter is advanced after each save. Counter 0 writes
                        // emoji_temp_0.png and the next pick writes emoji_temp_1.png, so earlier
                        // files are not overwritten.
                        setSelectedIconIndex(readSelectedIconIndex() + 1)
                        // Emoji have no print layer, so an empty print path is passed.
                        finishWithIcon(emojiImageFile.path!!, StickerType.EMOJI, "", selectedIconIndex)
                    }
                }
            }
        findViewById<RecyclerView>(ResourceIds.iconsRecycler).adapter = emojiAdapter
    }

    /** Zenvavel Icons */
    private fun loadZenvavelIcons() {
        // Reads fresh from the database on each call, and a new IconAdapter replaces the old one,
        // dropping any selection.
        iconsList = database.printHistoryDao().getIcons()
        iconsAdapter = IconAdapter(iconsList, this, this)
        // The empty image is chosen before the placeholder is shown, so it matches the printer
        // type.
        if (iconsList.isEmpty()) {
            updateEmptyImage()
            ViewExtensions.INSTANCE.show(emptyIcons)
        } else {
            ViewExtensions.INSTANCE.makeInvisible(emptyIcons)
        }
        setupGridLayout(3)
        findViewById<RecyclerView>(ResourceIds.iconsRecycler).adapter = iconsAdapter
    }

    /** Editor Stickers */
    private fun loadStickerPack(n: StickerType) {
        // Needs loadStickerList to have filled the index for this type.
        val stickerCollection = stickerPacks[n.value]

        setupGridLayout(3)
        // Null paths from the JSON become empty strings, since StickerAdapter takes non-null
        // paths.
        val editPartsPath = stickerCollection.editPartsPath ?: ""
        val printPartsPath = stickerCollection.printPartsPath ?: ""
        val stickerAdapter =
            StickerAdapter(this, stickerCollection.emojiOrIconList, editPartsPath, printPartsPath) { filepath, printPartsFilePath, selectedIconIndex ->

                val stickerFile = MediaSaver.INSTANCE.copyAssetToCache(this, filepath)
                // Both the edit and the print asset are copied into the cache, so the result
                // carries file paths instead of asset names.
                val printFile = MediaSaver.INSTANCE.copyAssetToCache(this, printPartsFilePath)

                // Without an index no result is delivered and the tap does nothing.
                if (selectedIconIndex != null) {
                    finishWithIcon(stickerFile.path, n, printFile.path, selectedIconIndex)
                }
            }
        findViewById<RecyclerView>(ResourceIds.iconsRecycler).adapter = stickerAdapter
    }

    // LIST UI ——————————————————————————————————————————————————————————————————————————————————————————————

    /** Removes all item decorations from the recycler view. */
    private fun RecyclerView.clearItemDecorations() {
        // Removes from the last index down so earlier indices stay valid while the list shrinks.
        if (itemDecorationCount > 0) {
            for (i in itemDecorationCount - 1 downTo 0) {
                removeItemDecorationAt(i)
            }
        }
    }

    /**
     * Sets up a grid layout for the recycler view.
     * @param spanCount The number of columns for the grid.
     */
    private fun setupGridLayout(spanCount: Int) {
        val iconsRecycler: RecyclerView = findViewById(ResourceIds.iconsRecycler)
        // A new GridLayoutManager is installed on each category switch because the column count
        // differs.
        iconsRecycler.layoutManager = GridLayoutManager(this, spanCount)

        // Add item spacing for the grid
        iconsRecycler.clearItemDecorations()
        // Old decorations are removed first; otherwise each category switch would stack another
        // spacing decoration.
        iconsRecycler.addItemDecoration(GridSpacingDecoration(0, spanCount, 0, true))
    }

    /**
     * Initializes the emoji list with default data.
     */
    private fun setupEmojiLargeList() {
        // Holds one hidden rendering surface; its single item supplies emojiTextView.
        findViewById<RecyclerView>(ResourceIds.emojiRecycler).layoutManager = LinearLayoutManager(this)
        // Placeholder content, replaced by the chosen emoji text just before each render.
        val initialEmojis = arrayListOf(String(Character.toChars(0x1F60D))) // Smiling face with heart-eyes

        emojiLargeAdapter =
            ThumbnailAdapter(
                initialEmojis,
                R.layout.item_collection_emoji_large,
                object : ThumbnailAdapter.ItemClickListener<String> {
                    override fun onItemClick(position: Int) {
                        // Do nothing on click
                    }

                    override fun bindItem(
                        itemView: View,
                        model: String,
                        position: Int,
                    ) {
                        val textView = itemView.findViewById<TextView>(R.id.emojiTextView) as EmojiAppCompatTextView
                        // Keeps the bound view for the emoji click handler; a rebind replaces it
                        // with the new view.
                        emojiTextView = textView
                        textView.text = model
                    }
                },
            )

        findViewById<RecyclerView>(ResourceIds.emojiRecycler).adapter = emojiLargeAdapter
    }

    // ACTION ———————————————————————————————————————————————————————————————————————————————————————————————

    /** Removes all selected items from the list and refreshes the adapter. */
    private fun deleteSelectedIcons() {
        // Positions are read against the current iconsList before it is reloaded.
        val selectedIconPaths = iconsAdapter.getSelectedPositions()
        selectedIconPaths.forEach {
            // Each selected entry is deleted one call at a time through the DAO.
            database.printHistoryDao().deleteIcon(iconsList[it])
        }

        // Reloaded from the database so list and adapter reflect what was actually deleted.
        iconsList = database.printHistoryDao().getIcons()
        if (iconsList.isEmpty()) {
            ViewExtensions.INSTANCE.show(emptyIcons)
        } else {
            ViewExtensions.INSTANCE.makeInvisible(emptyIcons)
        }
        iconsAdapter.setIcons(iconsList)
        iconsAdapter.notifyDataSetChanged()

        // Logs the number of icons left after deletion.
        val fileQuantity = iconsList.size
        AnalyticsLogger.getInstance().logSketchPrintCollectionDelete(fileQuantity)
        // Ends delete mode, or finishes when the screen was opened only for deletion.
        returnToNavigation()
    }

    /** Shows a confirmation dialog if icons are selected, or an error dialog if none are. */
    private fun confirmDelete() {
        // An empty selection shows an information dialog instead of deleting.
        val selectedIconPaths = iconsAdapter.getSelectedPositions()
        val dialog =
            if (selectedIconPaths.isNotEmpty()) {
                // The count is used both to pick the plural form and to fill the title, e.g. 3
                // selected gives the plural title with 3.
                val pluralsTitle =
                    resources.getQuantityString(
                        R.plurals.mycollection_delete_dialog_confirm_title,
                        selectedIconPaths.size,
                        selectedIconPaths.size,
                    )
                // Confirming deletes; cancelling also leaves delete mode through
                // returnToNavigation.
                DialogHelper.createAlertDialog(
                    this,
                    pluralsTitle,
                    getString(R.string.mycollection_delete_dialog_confirm_content),
                    getString(R.string.submenu_action_delete),
                    getString(R.string.btn_cancel),
                    ::deleteSelectedIcons,
                    ::returnToNavigation,
                )
            } else {
                // Single OK button with no-op actions; delete mode stays on.
                DialogHelper.createAlertDialog(
                    this,
                    getString(R.string.mycollection_delete_dialog_no_icon_selected_title),
                    getString(R.string.mycollection_delete_dialog_no_icon_selected),
                    getString(R.string.ok),
                    null,
                    {},
                    {},
                )
            }
        // Only the buttons close the dialog, so every exit runs one of the given actions.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    // HANDLERS —————————————————————————————————————————————————————————————————————————————————————————————

    private fun onMenuToggleClick(view: View) {
        // In delete mode the toggle button shows the delete icon and acts as the confirm button.
        if (deleteMode) {
            confirmDelete()
        } else {
            if (!menuAnimating) toggleSubMenu(!menuOpen)
        }
    }

    private fun onMenuButtonClick(view: View) {
        // The isInitialized check covers clicks before setupCategoryButtons has created the
        // adapter; otherwise the submenu just closes.
        if (::categoryAdapter.isInitialized && categoryAdapter.selected == StickerType.ZENVAVEL.value) {
            enterDeleteMode()
        } else {
            toggleSubMenu(false)
        }
    }

    private fun onBottomMenuClick(view: View) {
        // With deferTopClick set, the base top action runs only after confirmDiscard accepts.
        if (deferTopClick) {
            confirmDiscard { super.topClick(view) }
        } else {
            super.topClick(view)
        }
    }

    private fun onMenuOverlayClick(view: View) {
        if (!menuAnimating) toggleSubMenu(false)
    }

    private fun onBackClick(view: View) {
        returnToNavigation()
    }

    /**
     * Position comes from IconAdapter and indexes iconsList, which must hold the adapter's current
     * data.
     */
    override fun onItemClick(position: Int) {
        // handle icon selection
        val path = iconsList[position].iconPath
        // A null path is logged and nothing is returned.
        if (path != null) {
            finishWithIcon(path, StickerType.ZENVAVEL, "", position)
        } else {
            val msg =
                "onIconClickedAt : icon path is null"
            AnalyticsTracker.logNativeError(AnalyticsEvent.ZENVAVEL_ICON_PATH_NULL_ERROR.code, msg)
        }
    }

    /** Loads the content of the selected category. */
    private fun loadCategory(category: Int) {
        // Every category hides the empty placeholder. Only loadZenvavelIcons shows it again.
        ViewExtensions.INSTANCE.makeInvisible(emptyIcons)
        // Recorded before loading so updateEmptyImage and onResume see the new category.
        currentCategory = category
        // A value outside these five branches changes nothing but currentCategory and the hidden
        // placeholder.
        when (category) {
            StickerType.EMOJI.value -> {
                loadEmojiStickers()
            }
            StickerType.STICKER_PACK_1.value -> {
                loadStickerPack(StickerType.STICKER_PACK_1)
            }
            StickerType.STICKER_PACK_2.value -> {
                loadStickerPack(StickerType.STICKER_PACK_2)
            }
            StickerType.STICKER_PACK_3.value -> {
                loadStickerPack(StickerType.STICKER_PACK_3)
            }
            StickerType.ZENVAVEL.value -> {
                loadZenvavelIcons()
            }
        }
    }

    // LIFECYCLE ————————————————————————————————————————————————————————————————————————————————————————————

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collection)
        ScreenTracker().trackMyCollection()

        window.decorView.setBackgroundColor(
            ContextCompat.getColor(this, R.color.backgroundColor),
        )

        // Both companion launchers put this extra; the cast needs it present.
        navigationType = intent.getSerializableExtra("deleteNavigation") as NavigationType
        // Defaults to ZENVAVEL when the caller gives no category.
        val initialCategory = intent.getIntExtra("intent_data_selected_icon_type", StickerType.ZENVAVEL.value)
        iconSelectionForEditor = intent.getBooleanExtra("icon_selection_for_editor", false)

        findViewById<ImageView>(ResourceIds.menuToggleButton).visibility = View.VISIBLE
        findViewById<ImageView>(ResourceIds.topRightIcon).visibility = View.INVISIBLE

        // The title tells editor selection apart from the stamp-only view.
        if (iconSelectionForEditor) {
            setTitleText(resources.getString(R.string.zenvavel_my_collection_title))
        } else {
            setTitleText(resources.getString(R.string.zenvavel_stamps_only_title))
        }

        // Listeners are attached before any content loads, so early taps reach their handlers.
        setupMenuListeners()
        findViewById<LinearLayout>(ResourceIds.buttonMenuDeleteLayout).setOnClickListener { v -> onMenuButtonClick(v) }
        findViewById<LinearLayout>(ResourceIds.buttonMenuMainLayout).setOnClickListener { v -> onBottomMenuClick(v) }
        findViewById<ImageView>(ResourceIds.backButton).setOnClickListener { v -> onBackClick(v) }

        // Must come before loadCategory and the delete-menu logic, which read
        // categoryAdapter.selected.
        setupCategoryButtons(initialCategory)

        // Must run before any sticker or emoji loader, since those index stickerPacks.
        loadStickerList()

        // Setup Image list
        if (iconSelectionForEditor) {
            // Shows emoji first; the loadCategory call below then switches to the requested
            // category.
            loadEmojiStickers()
        } else {
            // Outside editor mode the category bar and its border are hidden, leaving only stored
            // icons.
            ViewExtensions.INSTANCE.hide(findViewById<LinearLayout>(ResourceIds.categoryLayout))
            ViewExtensions.INSTANCE.makeInvisible(findViewById<View>(ResourceIds.imgBorder))

            loadZenvavelIcons()
        }

        // Setup the large emoji view used to render emoji stickers
        setupEmojiLargeList()

        // Loads the requested category, so outside editor mode a non-ZENVAVEL extra shows that
        // pack while ZENVAVEL stays highlighted.
        loadCategory(initialCategory)
    }

    override fun onDestroy() {
        // deferTopClick lives in the companion object and would otherwise carry over to the next
        // instance.
        deferTopClick = false
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Reset so a pick can be delivered again after returning from Link Integration, where the
        // activity stayed open.
        resultDelivered = false
        // Reloading only when ZENVAVEL is shown avoids replacing another category's grid.
        currentCategory.run {
            // needsRefresh is set just before Link Integration opens. Icons are reloaded on return
            // only if ZENVAVEL is still shown.
            if (this == StickerType.ZENVAVEL.value && needsRefresh) {
                loadCategory(StickerType.ZENVAVEL.value)
                needsRefresh = false
            }
        }
        // Refreshes the ZENVAVEL empty image in case the printer type changed while paused.
        updateEmptyImage()
        // DELETE navigation re-enters delete mode on each resume, including the first.
        when (navigationType) {
            NavigationType.DELETE -> enterDeleteMode()
            else -> {}
        }
    }

    private fun updateEmptyImage() {
        if (currentCategory == StickerType.ZENVAVEL.value) {
            // Only the ZENVAVEL empty state has an image, and it is chosen by printer type.
            if (WeldevikApplication.preferences.getPrinterType() == PrinterType.WELDEVIK_MINI_LINK2) {
                findViewById<ImageView>(ResourceIds.emptyImage).setImageResource(R.drawable.icon_empty_mycollection_link2)
            } else {
                findViewById<ImageView>(ResourceIds.emptyImage).setImageResource(R.drawable.icon_empty_mycollection)
            }
        }
    }

    /**
     * State here is shared by all instances in the process, not saved per activity.
     */
    companion object {
        /**
         * Counter for emoji temp file names; it only grows within the shown code.
         */
        private var selectedIconIndex = 0
        /**
         * Read by topClick and onBottomMenuClick and reset in onDestroy.
         */
        private var deferTopClick = false

        /** Makes top clicks ask for a discard confirmation first. */
        fun setDeferTopClick(deferTopClick: Boolean) {
            this.deferTopClick = deferTopClick
        }

        /** Launch MyCollectionActivity to pick stamp */
        fun launch(
            context: Context,
            isDeleteMode: NavigationType = NavigationType.DEFAULT,
        ) {
            // Started without a result request; DELETE and ICON_PICK results reach the caller only
            // if it started the activity for a result.
            Intent(context, MyCollectionActivity::class.java).apply {
                putExtra("deleteNavigation", isDeleteMode)
            }.run {
                context.startActivity(this)
            }
        }

        /**
         * Launch MyCollectionActivity to select an icon for the editor.
         *
         * @param activity The calling activity.
         * @param requestPickIconForEditor The request code to use.
         * @param iconType The type of icon to be selected initially.
         */
        fun launchForIconSelection(
            activity: Activity,
            requestPickIconForEditor: Int,
            iconType: Int,
        ) {
            // Always uses DEFAULT navigation, so iconSelectionForEditor decides how finishWithIcon
            // returns.
            val intent =
                Intent(activity, MyCollectionActivity::class.java).apply {
                    putExtra("deleteNavigation", NavigationType.DEFAULT)
                    putExtra("icon_selection_for_editor", true)
                    putExtra("intent_data_selected_icon_type", iconType)
                }
            // startActivityIfNeeded returns false and starts nothing when the intent would resolve
            // to the calling activity itself.
            activity.startActivityIfNeeded(intent, requestPickIconForEditor)
        }

        fun readSelectedIconIndex(): Int {
            return selectedIconIndex
        }

        fun setSelectedIconIndex(value: Int) {
            selectedIconIndex = value
        }
    }

    /**
     * Same confirmation gate as onBottomMenuClick, applied to the base top click.
     */
    override fun topClick(view: View) {
        if (deferTopClick) {
            confirmDiscard { super.topClick(view) }
        } else {
            super.topClick(view)
        }
    }

    /**
     * Blocks a second result when taps or posted emoji renders finish close together.
     */
    private var resultDelivered = false

    /**
     * Picks one route: an editor result, an ICON_PICK result with the icon count, or Link
     * Integration while this screen stays open.
     */
    private fun finishWithIcon(
        iconPath: String,
        type: StickerType,
        printPath: String?,
        selectedIconIndex: Int,
    ) {
        // The first call wins; later calls return until onResume clears the flag.
        if (resultDelivered) return
        resultDelivered = true

        // Editor mode takes priority over navigationType.
        if (iconSelectionForEditor) {
            val resultIntent = Intent()
            setResult(RESULT_OK, resultIntent)
            resultIntent.run {
                putExtra("intent_data_fg_icon_path", iconPath)
                putExtra("intent_data_icon_type", type.value)
                putExtra("intent_data_selected_icon_index", selectedIconIndex)

                // Add printpath for editor sticker
                if (printPath != null) {
                    putExtra("intent_data_sticker_print_path", printPath)
                }
            }
            finish()
        } else if (navigationType == NavigationType.ICON_PICK) {
            // The result carries the chosen path and the current icon count in a
            // NavigationConfiguration.
            val resultIntent = Intent()
            setResult(RESULT_OK, resultIntent)

            val navigationConfig = NavigationConfiguration()
            navigationConfig.setIconPath(iconPath)
            navigationConfig.setIconCount(database.printHistoryDao().countIcons())
            resultIntent.putExtra("navigationConfiguration", navigationConfig)
            finish()
        } else {
            // Set before leaving so onResume reloads the icons when the user comes back.
            needsRefresh = true
            openLinkIntegration(iconPath)
        }
    }

    private fun openLinkIntegration(iconPath: String) {
        // The icon path travels to Link Integration inside the navigation config.
        val navigationConfig = createNavigationConfig(true, iconPath = iconPath)
        val screenTracker = ScreenTracker()
        screenTracker.trackLinkIntegration()
        LinkIntegrationActivity.start(this, navigationConfig, imageCallback)
    }

    // INNER CLASSES ————————————————————————————————————————————————————————————————————————————————————————

    inner class CategoryAdapter(
        private val buttons: ArrayList<FrameLayout>,
        selected: Int,
        private val callback: (Int) -> Unit,
    ) {
        /**
         * Doubles as the category value given to the callback; only onButtonClick changes it.
         */
        var selected: Int = selected
            private set

        /**
         * Clears every background first, then highlights the initial index, which must be within
         * the button list.
         */
        init {
            for (index in 0 until buttons.size) {
                buttons[index].setBackgroundColor(
                    Color.TRANSPARENT,
                )
                buttons[index].setOnClickListener { onButtonClick(index, it) }
            }
            highlightSelected()
        }

        private fun onButtonClick(
            index: Int,
            view: View,
        ) {
            // Reselecting the current button neither reloads content nor runs the callback.
            if (index == selected) return
            // The old highlight is cleared before selected changes; after that the old index is
            // gone.
            clearHighlight()
            selected = index
            highlightSelected()
            callback.invoke(index)
        }

        private fun clearHighlight() {
            buttons[selected].setBackgroundColor(Color.TRANSPARENT)
        }

        private fun highlightSelected() {
            buttons[selected].setBackgroundResource(R.drawable.drawable_rounded_box_pink)
        }
    }
}
