/*
 * Draws one frame of a print layout as a stack of overlaid child views and switches which of them
 * show according to the frame's edit state. showFrame stores the frame and scale and gives the
 * path to four LineView children; onLayout then turns the frame's bounds and path into icon
 * positions and a touch region. setEditStatus, setDisplayFrame, setIsMine, setImage(Boolean) and
 * setFunmode each set the visibility of some children from the shared fields editStatus,
 * displayFrame, isMine, showPrint and funMode. Taps inside the frame's polygon reach the
 * FrameTapListener, and print progress from several print ids is merged into one bar.
 */
package app.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Region
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import app.layout.Layout2.FrameItem
import app.layout.Layout2.PrintLine
import app.layout.SimultaneousEditingApp
import app.resources.DrawableIds
import ble.protocol.SessionMode

/**
 * Shortens the nested HasLine type, which carries left, top, right and bottom flags that
 * LineView.adjustLine reads per edge.
 */
private typealias HasLine = SimultaneousEditingApp.Companion.HasLine

/**
 * Children are stacked in the order setupViews adds them, so outline and selection lines sit
 * lowest, touchOverlay is above the icons, and sendImage and printProgressView are drawn above
 * touchOverlay.
 */
class StampView(mContext: Context) : RelativeLayout(mContext) {
    private lateinit var selectionLine: LineView
    private lateinit var previewLine: LineView
    private lateinit var outlineLineA: LineView
    private lateinit var outlineLineB: LineView
    private lateinit var pencilImage: ImageView
    private lateinit var animImage: ImageView
    private lateinit var cornerImage: ImageView
    private lateinit var touchOverlay: ImageButton
    private var touchRegion: Region? = null
    private var currentFrame: FrameItem? = null
    private lateinit var recieveProgress: ProgressBar
    private lateinit var sendProgress: ProgressBar
    private lateinit var printProgressView: PrintProgressView
    private var frameIndex = 0
    private var displayFrame = false
    /**
     * Multiplier from the frame's path units to pixels; onLayout multiplies it by a further 4.0f
     * for icon sizes and offsets.
     */
    private var scale = 0f
    private var density = 0f
    private lateinit var glowImage: ImageView
    private lateinit var sendImage: ImageView
    private var isMine = false
    private var funMode = false
    private var showPrint = false
    private var stableStatus: EditStatus =
        EditStatus.UNEDITED // セットするときに確定ステータスがわかれば編集中ステータス前も入れておく

    /**
     * Public to read; changes go through setEditStatus, which also updates which children are
     * visible.
     */
    var editStatus: EditStatus = EditStatus.UNEDITED
        private set

    init {
        setupViews()
        editStatus = EditStatus.UNEDITED
    }

    /**
     * Each child is created and added here with its default visibility; later state setters only
     * toggle visibility or swap images and never add or remove children.
     */
    private fun setupViews() {
        density = SimultaneousEditingApp.Companion.getDensity(context)
        outlineLineA = LineView(context)
        addView(outlineLineA)
        outlineLineA.setBackgroundColor(Color.parseColor("#a9abb0"))
        selectionLine = LineView(context)
        addView(selectionLine)
        selectionLine.setVisibility(INVISIBLE)
        previewLine = LineView(context)
        addView(previewLine)
        previewLine.setVisibility(INVISIBLE)
        outlineLineB = LineView(context)
        outlineLineB.setBackgroundColor(Color.parseColor("#a9abb0"))
        addView(outlineLineB)
        outlineLineB.setVisibility(INVISIBLE)
        glowImage = ImageView(context)
        glowImage.setScaleType(ImageView.ScaleType.FIT_XY)
        glowImage.setImageResource(DrawableIds.frameGlow)
        addView(glowImage)
        glowImage.setVisibility(INVISIBLE)
        pencilImage = ImageView(context)
        pencilImage.setScaleType(ImageView.ScaleType.FIT_XY)
        pencilImage.setImageResource(DrawableIds.framePencil)
        addView(pencilImage)
        animImage = ImageView(context)
        animImage.setScaleType(ImageView.ScaleType.FIT_XY)
        animImage.setImageResource(DrawableIds.loadingAnimFun)
        // Posted so that start runs on a later pass of the UI loop rather than inside setup; the
        // cast requires loadingAnimFun to be an AnimationDrawable.
        animImage.post(Runnable { (animImage.getDrawable() as AnimationDrawable).start() })
        addView(animImage)
        animImage.setVisibility(INVISIBLE)
        cornerImage = ImageView(context)
        cornerImage.setScaleType(ImageView.ScaleType.FIT_XY)
        cornerImage.setImageResource(DrawableIds.frameCorner)
        addView(cornerImage)
        cornerImage.setVisibility(INVISIBLE)
        touchOverlay = ImageButton(context)
        touchOverlay.setPadding(0, 0, 0, 0)
        touchOverlay.setBackgroundColor(Color.alpha(0))
        // Returning true consumes the event; returning false leaves it to the button's own touch
        // handling.
        touchOverlay.setOnTouchListener(object : android.view.View.OnTouchListener {
            override fun onTouch(v: View, e: MotionEvent): Boolean {
                // touchLocked lives in the companion object, so one tap locks every StampView for
                // 1.5 seconds, not just this one.
                if (touchLocked) return true
                if (callback == null) return false
                // 枠の外側のタッチは扱わない
                if (!touchRegion!!.contains(e.getX().toInt(), e.getY().toInt())) return false
                // These two states swallow the touch so no tap is reported; OTHER_SENDING is not
                // in this check and still reports taps.
                if (editStatus == EditStatus.SENDING || editStatus == EditStatus.OTHER_EDITING)
                    return true
                when (e.getAction()) {
                    MotionEvent.ACTION_DOWN -> {}
                    MotionEvent.ACTION_UP -> {
                        // 1.5秒間は次のタップを受け付けない
                        touchLocked = true
                        // Handler() uses the looper of the calling thread, here the UI thread
                        // handling the touch, to clear the lock after 1500 ms.
                        Handler().postDelayed({ touchLocked = false }, 1500)
                        callback!!.onFrameTapped(frameIndex)
                    }

                    MotionEvent.ACTION_CANCEL -> {}
                    else -> return false
                }
                return true
            }
        })
        addView(touchOverlay)

        sendImage = ImageView(context)
        sendImage.setScaleType(ImageView.ScaleType.FIT_XY)
        addView(sendImage)

        sendProgress = ProgressBar(
            getContext(),
            null,
            android.R.attr.progressBarStyleHorizontal
        )
        sendProgress.setIndeterminate(false)
        sendProgress.setMax(100)
        SimultaneousEditingApp.Companion.isInitialized()

        recieveProgress = ProgressBar(
            getContext(),
            null,
            android.R.attr.progressBarStyleHorizontal
        )
        recieveProgress.setIndeterminate(false)
        recieveProgress.setMax(100)
        SimultaneousEditingApp.Companion.isInitialized()

        printProgressView = PrintProgressView(context)
        addView(printProgressView)
        printProgressView.setVisibility(INVISIBLE)
    }

    /**
     * Call before the next layout pass: onLayout reads scale and currentFrame to place icons and
     * build touchRegion. selectionLine gets a default HasLine, while previewLine uses the caller's
     * hasLine, which adjustLine dereferences with !!, so passing null throws there.
     */
    fun showFrame(
        frameIndex: Int,
        frameItem: FrameItem,
        scale: Float,
        hasLine: HasLine?
    ) {
        this.scale = scale
        this.frameIndex = frameIndex
        currentFrame = frameItem
        selectionLine.adjustLine(frameItem.focusPath, scale, HasLine())
        previewLine.adjustLine(frameItem.focusPath, scale, hasLine)
        // Each outline gets its own clone, recast as a closed (type 1), solid, 2-unit-wide grey
        // line; if clone throws, that outline keeps whatever line it had before.
        try {
            val b = frameItem.focusPath.clone()
            b.type = 1
            b.width = 2.0f
            b.dash = 0
            b.color = "#8a8b92"
            outlineLineA.setLine(b, scale)
        } catch (e: CloneNotSupportedException) {
        }
        try {
            val b = frameItem.focusPath.clone()
            b.type = 1
            b.width = 2.0f
            b.dash = 0
            b.color = "#8a8b92"
            outlineLineB.setLine(b, scale)
        } catch (e: CloneNotSupportedException) {
        }
    }

    /**
     * Icon sizes are design units times scale times 4.0f, centred in the frame's scaled bounds.
     * Example: scale 0.5 and bounds left 100, right 300 give sleft 50 and spaceWidth 100; the
     * pencil is 24*0.5*4 = 48 px wide, so ileft = (100-48)/2+50 = 76.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        outlineLineA.layout(0, 0, width, height)
        selectionLine.layout(0, 0, width, height)
        previewLine.layout(0, 0, width, height)
        if (currentFrame != null) {
            val pw = currentFrame!!.focusPath
            val sleft = (pw.bounds!!.left * scale).toInt()
            val spaceTop = (pw.bounds!!.top * scale).toInt()
            val spaceRight = (pw.bounds!!.right * scale).toInt()
            val spaceBottom = (pw.bounds!!.bottom * scale).toInt()
            val spaceWidth = spaceRight - sleft
            val spaceHeight = spaceBottom - spaceTop
            run {
                val imgW = (24 * scale * 4.0f).toInt()
                val imgH = imgW
                val itop = (spaceHeight - imgH) / 2 + spaceTop
                val ibottom = imgH + itop
                val ileft = (spaceWidth - imgW) / 2 + sleft
                val iright = imgW + ileft
                pencilImage.layout(ileft, itop, iright, ibottom)
            }
            run {
                val imgW = (40 * scale * 4.0f).toInt()
                val imgH = imgW
                val itop = (spaceHeight - imgH) / 2 + spaceTop
                val ileft = (spaceWidth - imgW) / 2 + sleft
                glowImage.layout(ileft, itop, ileft + imgW, itop + imgH)
            }
            run {
                val imgW = (24 * scale * 4.0f).toInt()
                val imgH = imgW
                val itop = (spaceHeight - imgH) / 2 + spaceTop
                val ibottom = imgH + itop
                val ileft = (spaceWidth - imgW) / 2 + sleft
                val iright = imgW + ileft
                animImage.layout(ileft, itop, iright, ibottom)
            }
            run {
                val imgW = (32 * scale * 4.0f).toInt()
                // Reads animImage.getBottom(), so animImage must be laid out above in the same
                // pass for the progress bar to sit 6 design units below it.
                val itop = animImage.getBottom() + (6 * scale * 4.0f).toInt()
                val ileft = (spaceWidth - imgW) / 2 + sleft
                val iright = imgW + ileft
                val imgH = (4 * scale * 4.0f).toInt()
                printProgressView.setPrintImageRate(scale * 4.0f)
                printProgressView.layout(ileft, itop, iright, itop + imgH)
            }
            run {
                val imgW = (20 * scale * 4.0f).toInt()
                val imgH = imgW
                val ileft = sleft + (5 * scale * 4.0f).toInt()
                val itop = spaceTop + (5 * scale * 4.0f).toInt()
                cornerImage.layout(ileft, itop, ileft + imgW, itop + imgH)
            }
            touchOverlay.layout(0, 0, width, height)
            // The region is the frame's polygon: path holds alternating x and y values in path
            // units, scaled here and clipped to this view's bounds. The path needs at least one
            // x,y pair.
            touchRegion = Region()
            val path = Path()
            path.moveTo(
                pw.path.get(0).toFloat() * scale,
                pw.path.get(1).toFloat() * scale
            )
            var i = 2
            while (i < pw.path.size) {
                path.lineTo(
                    pw.path.get(i).toFloat() * scale,
                    pw.path.get(i + 1).toFloat()
                            * scale
                )
                i += 2
            }
            path.close()
            touchRegion!!.setPath(path, Region(0, 0, width, height))
            sendImage.layout(0, 0, width, height)
        }
    }

    /**
     * Preview and selection lines show only while this view is EDITING or SENDING; displayFrame
     * picks the preview line over the plain selection line.
     */
    fun setDisplayFrame(v: Boolean) {
        displayFrame = v
        if (editStatus == EditStatus.EDITING || editStatus == EditStatus.SENDING) {
            if (displayFrame) {
                previewLine.setVisibility(VISIBLE)
                selectionLine.setVisibility(INVISIBLE)
            } else {
                previewLine.setVisibility(INVISIBLE)
                selectionLine.setVisibility(VISIBLE)
            }
        } else {
            previewLine.setVisibility(INVISIBLE)
            selectionLine.setVisibility(INVISIBLE)
        }
    }

    /**
     * Only UNEDITED, SENT and RECIEVED are remembered for restoreStatus, so an editing or remote
     * state always returns to the last of these. outlineLineB, glowImage and sendImage are not
     * touched here; setIsMine controls the first two.
     */
    fun setEditStatus(value: EditStatus) {
        editStatus = value
        if (value == EditStatus.UNEDITED || value == EditStatus.SENT || value == EditStatus.RECIEVED) stableStatus =
            value
        if (value == EditStatus.UNEDITED) {
            selectionLine.setVisibility(INVISIBLE)
            previewLine.setVisibility(INVISIBLE)
            outlineLineA.setVisibility(VISIBLE)
            pencilImage.setVisibility(VISIBLE)
            animImage.setVisibility(INVISIBLE)
            cornerImage.setVisibility(INVISIBLE)
            printProgressView.setVisibility(INVISIBLE)
        } else if (value == EditStatus.EDITING) {
            if (displayFrame) {
                previewLine.setVisibility(VISIBLE)
                selectionLine.setVisibility(INVISIBLE)
            } else {
                previewLine.setVisibility(INVISIBLE)
                selectionLine.setVisibility(VISIBLE)
            }
            outlineLineA.setVisibility(INVISIBLE)
            pencilImage.setVisibility(INVISIBLE)
            animImage.setVisibility(INVISIBLE)
            cornerImage.setVisibility(VISIBLE)
            printProgressView.setVisibility(INVISIBLE)
        } else if (value == EditStatus.SENDING) {
            if (displayFrame) {
                previewLine.setVisibility(VISIBLE)
                selectionLine.setVisibility(INVISIBLE)
            } else {
                previewLine.setVisibility(INVISIBLE)
                selectionLine.setVisibility(VISIBLE)
            }
            outlineLineA.setVisibility(INVISIBLE)
            pencilImage.setVisibility(INVISIBLE)
            animImage.setVisibility(VISIBLE)
            cornerImage.setVisibility(VISIBLE)
            printProgressView.setVisibility(VISIBLE)
        } else if (value == EditStatus.SENT) {
            selectionLine.setVisibility(INVISIBLE)
            previewLine.setVisibility(INVISIBLE)
            outlineLineA.setVisibility(INVISIBLE)
            pencilImage.setVisibility(INVISIBLE)
            animImage.setVisibility(INVISIBLE)
            cornerImage.setVisibility(INVISIBLE)
            printProgressView.setVisibility(INVISIBLE)
        } else if (value == EditStatus.OTHER_EDITING) {
            selectionLine.setVisibility(INVISIBLE)
            previewLine.setVisibility(INVISIBLE)
            // showPrint hides the base outline while another device edits or sends; it is read
            // only when this method runs, so changing showPrint later takes effect at the next
            // status change.
            if (showPrint) {
                outlineLineA.setVisibility(INVISIBLE)
            } else {
                outlineLineA.setVisibility(VISIBLE)
            }
            pencilImage.setVisibility(INVISIBLE)
            animImage.setVisibility(VISIBLE)
            cornerImage.setVisibility(INVISIBLE)
            printProgressView.setVisibility(INVISIBLE)
        } else if (value == EditStatus.OTHER_SENDING) {
            selectionLine.setVisibility(INVISIBLE)
            previewLine.setVisibility(INVISIBLE)
            if (showPrint) {
                outlineLineA.setVisibility(INVISIBLE)
            } else {
                outlineLineA.setVisibility(VISIBLE)
            }
            pencilImage.setVisibility(INVISIBLE)
            animImage.setVisibility(VISIBLE)
            cornerImage.setVisibility(INVISIBLE)
            printProgressView.setVisibility(VISIBLE)
        } else if (value == EditStatus.RECIEVED) {
            selectionLine.setVisibility(INVISIBLE)
            previewLine.setVisibility(INVISIBLE)
            outlineLineA.setVisibility(INVISIBLE)
            pencilImage.setVisibility(INVISIBLE)
            animImage.setVisibility(INVISIBLE)
            cornerImage.setVisibility(INVISIBLE)
            printProgressView.setVisibility(INVISIBLE)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setRecieveProgress(p: Int) {
        recieveProgress.setProgress(p)
    }

    fun setSendProgress(p: Int) {
        sendProgress.setProgress(p)
    }

    /**
     * Synchronized on this view because progressMap may be updated from more than one thread.
     */
    @Synchronized
    fun updateProgress(printId: String?, rate: Float) {
        // A null id sets the bar directly. Otherwise the rate is stored per id and the lowest
        // stored rate is shown, capped at 1.0 by the starting value. Example: {a: 0.8, b: 0.3}
        // shows 0.3.
        if (printId == null) {
            printProgressView.setProgress(rate)
        } else {
            progressMap.put(printId, rate)
            // 全体のうち最も遅れている進捗を表示する
            var min = 1.0f
            for (f in progressMap.values) {
                if (min.compareTo(f) > 0) {
                    min = f
                }
            }

            printProgressView.setProgress(min)
        }
    }

    /**
     * Keyed by print id with the latest rate for each; entries stay in the map after they are
     * reported.
     */
    private var progressMap: HashMap<String, Float> = HashMap<String, Float>()
    /**
     * Stores whether a print image is shown and reapplies setIsMine, which is where showPrint
     * decides glow and second outline visibility.
     */
    fun setImage(v: Boolean) {
        showPrint = v
        setIsMine(isMine)
    }

    /**
     * Swaps pencil and loading images and the outline colours for the chosen mode, restarts the
     * new animation, then reapplies setIsMine because funMode also gates the glow.
     */
    fun setFunmode(v: Boolean) {
        funMode = v
        if (funMode) {
            pencilImage.setImageResource(DrawableIds.framePencilFun)
            outlineLineA.setBackgroundColor(Color.parseColor("#a9abb0"))
            // setColor only stores an override that createPaint reads, so the new stroke colour
            // appears after the next setLine or adjustLine on outlineLineA, and only if that line
            // already had a paint.
            outlineLineA.setColor("#8a8b92")
            animImage.setImageResource(DrawableIds.loadingAnimFun)
            animImage.post(Runnable { (animImage.getDrawable() as AnimationDrawable).start() })
        } else {
            pencilImage.setImageResource(DrawableIds.framePencil)
            outlineLineA.setBackgroundColor(Color.parseColor("#d8d9db"))
            outlineLineA.setColor("#ababb0")
            animImage.setImageResource(DrawableIds.loadingAnim)
            animImage.post(Runnable { (animImage.getDrawable() as AnimationDrawable).start() })
        }
        setIsMine(isMine)
    }

    /**
     * Glow and outlineLineB are visible only when showPrint is true, isMine is false and funMode
     * is true; every other combination hides both.
     */
    fun setIsMine(v: Boolean) {
        isMine = v

        // Without a print image the glow and second outline are hidden.
        if (showPrint == false) {
            outlineLineB.setVisibility(INVISIBLE)
            glowImage.setVisibility(INVISIBLE)
            return
        }
        if (isMine) {
            outlineLineB.setVisibility(INVISIBLE)
            glowImage.setVisibility(INVISIBLE)
        } else {
            if (funMode) {
                outlineLineB.setVisibility(VISIBLE)
                glowImage.setVisibility(VISIBLE)
            } else {
                outlineLineB.setVisibility(INVISIBLE)
                glowImage.setVisibility(INVISIBLE)
            }
        }
    }

    fun restoreStatus() {
        setEditStatus(stableStatus)
    }

    fun setImage(bm: Bitmap) {
        sendImage.setImageBitmap(bm)
    }

    interface FrameTapListener {
        fun onFrameTapped(frameIndex: Int)
    }

    private var callback: FrameTapListener? = null

    fun setCallback(callback: FrameTapListener?) {
        this.callback = callback
    }

    /**
     * A local EDITING or SENDING state takes precedence and is left as it is. NORMAL returns to
     * the last stable status; SessionMode values not listed here change nothing.
     */
    fun setEditStatusForSend(v: SessionMode) {
        if (editStatus == EditStatus.EDITING || editStatus == EditStatus.SENDING) return
        if (v === SessionMode.NORMAL) {
            restoreStatus()
        } else if (v === SessionMode.EDITING) {
            setEditStatus(EditStatus.OTHER_EDITING)
        } else if (v === SessionMode.SENDING) {
            setEditStatus(EditStatus.OTHER_SENDING)
        }
    }

    /**
     * Draws one PrintLine as a path scaled to pixels; a line must be set with setLine or
     * adjustLine before the first draw, since onDraw and createPaint dereference it with !!.
     */
    class LineView(context: Context) : View(context) {
        private var paint: Paint? = null
        private var colorOverride: String? = null
        private var line: PrintLine? = null
        private var scale = 0f
        /**
         * Stroke width never drops below 1 px, so thin lines at small scales stay visible. dash 1
         * draws 20-on, 10-off dashes scaled like the line, and type 3 is filled as well as
         * stroked.
         */
        private fun createPaint(): Paint {
            val paint = Paint()
            if (colorOverride != null) {
                paint.color = Color.parseColor(colorOverride)
            } else {
                paint.color = Color.parseColor(line!!.color)
            }
            paint.strokeWidth = Math.max(line!!.width * scale, 1f)
            paint.style = Paint.Style.STROKE
            if (line!!.dash == 1) {
                paint.pathEffect = DashPathEffect(
                    floatArrayOf(20 * scale, 10 * scale),
                    0f
                )
            }
            if (line!!.type == 3) {
                paint.style = Paint.Style.FILL_AND_STROKE
            }
            return paint
        }

        /**
         * Moves path points lying exactly on the focus frame's outer edges inward, in path units
         * before scaling. Since a stroke is centred on its path, a half-width move puts the
         * stroke's outer side on the edge, and a full-width move, used when hasLine flags that
         * side, leaves half a width free outside it. Example: width 4, left edge x 0: x becomes 2,
         * or 4 when hasLine.left is true.
         */
        fun adjustLine(line: PrintLine, scale: Float, hasLine: HasLine?) {
            val focusFrame = SimultaneousEditingApp.Companion.buildFocusFrame(line.path)
            this.scale = scale
            this.line = line.clone()
            val path = this.line!!.path
            // 枠の境界上にある座標を線幅ぶん内側へずらす
            var strokeAdjust = if (hasLine!!.left) {
                this.line!!.width
            } else {
                this.line!!.width / 2
            }
            var i = 0
            // Even indexes are x values and odd indexes are y values; matches use exact float
            // equality, and the cast needs each element to be a Float.
            while (i < path.size) {
                if (path[i] as Float == focusFrame.left.left.toFloat())
                {
                    this.line!!.path[i] = this.line!!.path[i].toFloat() + strokeAdjust
                }
                i += 2
            }
            strokeAdjust = if (hasLine.top) {
                this.line!!.width
            } else {
                this.line!!.width / 2
            }
            i = 1
            while (i < path.size) {
                if (path[i] as Float == focusFrame.top.top.toFloat())
                {
                    this.line!!.path[i] = this.line!!.path[i].toFloat() + strokeAdjust
                }
                i += 2
            }
            strokeAdjust = if (hasLine.right) {
                this.line!!.width
            } else {
                this.line!!.width / 2
            }
            i = 0
            // Right and bottom edges move by minus the adjustment, so every edge moves toward the
            // inside of the frame.
            while (i < path.size) {
                if (path[i] as Float == focusFrame.right.right.toFloat())
                {
                    this.line!!.path[i] = this.line!!.path[i].toFloat() - strokeAdjust
                }
                i += 2
            }
            strokeAdjust = if (hasLine.bottom) {
                this.line!!.width
            } else {
                this.line!!.width / 2
            }
            i = 1
            while (i < path.size) {
                if (path[i] as Float == focusFrame.bottom.bottom.toFloat())
                {
                    this.line!!.path[i] = this.line!!.path[i].toFloat() - strokeAdjust
                }
                i += 2
            }
            // Built once here rather than in onDraw, so width, dash or colour changes need another
            // adjustLine or setLine call to take effect.
            paint = createPaint()
        }

        fun setLine(line: PrintLine, scale: Float) {
            this.scale = scale
            this.line = line.clone()
            paint = createPaint()
        }

        /**
         * Types 1 and 3 are closed into a polygon; any other type is drawn as an open polyline
         * through the same points.
         */
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val path = Path()
            path.moveTo(
                line!!.path[0].toFloat() * scale,
                line!!.path[1].toFloat() * scale
            )
            var i = 2
            while (i < line!!.path.size) {
                path.lineTo(
                    line!!.path[i].toFloat() * scale,
                    line!!.path[i + 1].toFloat() * scale
                )
                i += 2
            }
            if (line!!.type == 1) {
                path.close()
            } else if (line!!.type == 3) {
                path.close()
            }
            canvas.drawPath(path, paint!!)
        }

        /**
         * The override is stored only once a paint exists and is used by the next createPaint; the
         * current paint keeps its colour.
         */
        fun setColor(color: String) {
            if (paint != null)
            {
                colorOverride = color
            }
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)
        }

        override fun onMeasure(width: Int, height: Int) {
            super.onMeasure(width, height)
        }
    }

    companion object {
        /**
         * Shared by all StampView instances; the touch handler sets it and a delayed post clears
         * it.
         */
        private var touchLocked = false
    }
}
