package app.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import app.layout.Layout2
import app.layout.SimultaneousEditingApp
import ble.protocol.SessionMode

class PrintPageView : RelativeLayout {
	private lateinit var editCells: ArrayList<StampView>
	private lateinit var statusView: StrokeOverlayView
	private lateinit var printImageView: ImageView
	private lateinit var layoutDef: Layout2
	private lateinit var pageLayout: RelativeLayout

	private var listener: SelectionListener? = null

	constructor(mContext: Context) : super(mContext) {
		editCells = ArrayList()
		initViews()
	}

	/*
	縦か横か
	線の幅だけ広げた部分が選択したフレームの各辺と重なっているか
	 */
	private fun computeHitFlags(lines: List<Layout2.PrintLine>, path: MutableList<Float>): SimultaneousEditingApp.Companion.HasLine {
		// Flags only ever turn on, so a side is set once any line overlaps it.
		var linelist = SimultaneousEditingApp.Companion.HasLine()

		for (line in lines.indices) {
			// Rebuilt for every line because RectF.intersect shrinks its receiver to the overlap
			// when it returns true.
			val focusframe = SimultaneousEditingApp.Companion.buildFocusFrame(path)
			val sourceline = lines[line]

			// A line is vertical when its y extent exceeds its x extent. It is then widened by
			// half its width in x, otherwise in y. A width-4 line from (10,0) to (10,100) gives
			// 8..12 by 0..100.
			val isVertical = Math.abs(sourceline.path[2] - sourceline.path[0]) < Math.abs(sourceline.path[3] - sourceline.path[1])

			val rf = RectF()
			val offset = sourceline.width / 2
			if (isVertical) {
				rf.set(
					sourceline.path[0] - offset, sourceline.path[1],
					sourceline.path[2] + offset, sourceline.path[3],
				)
			} else {
				rf.set(
					sourceline.path[0], sourceline.path[1] - offset,
					sourceline.path[2], sourceline.path[3] + offset,
				)
			}

			if (focusframe.left.intersect(rf))
				linelist.left = true
			if (focusframe.top.intersect(rf))
				linelist.top = true
			if (focusframe.right.intersect(rf))
				linelist.right = true
			if (focusframe.bottom.intersect(rf))
				linelist.bottom = true
		}

		return linelist
	}

	private fun layoutEditCell(owner: StampView, path: MutableList<Float>, scale: Float) {
		var maxx = 0
		var maxy = 0
		var minx = layoutDef.width.toInt()
		var miny = layoutDef.height.toInt()
		// path holds x,y pairs, so an odd length throws. An empty path leaves min at the layout
		// size and max at 0.
		for (count in 0 until path.size step 2) {
			val x = path[count].toInt()
			val y = path[count + 1].toInt()
			if (minx > x) minx = x
			if (maxx < x) maxx = x
			if (miny > y) miny = y
			if (maxy < y) maxy = y
		}

		owner.layout(
			(minx * scale).toInt(),
			(miny * scale).toInt(),
			(maxx * scale).toInt(),
			(maxy * scale).toInt()
		)
	}

	fun initViews() {
		pageLayout = RelativeLayout(context)
		pageLayout.setBackgroundColor(Color.parseColor("#d8d9db"))
		addView(pageLayout)

		printImageView = ImageView(context)
		printImageView.scaleType = ImageView.ScaleType.FIT_XY
		pageLayout.addView(printImageView)
	}

	fun setEditStatusAt(index:Int, status: EditStatus){
		editCells[index].setEditStatus(status)
	}

	fun setFrameVisible(show:Boolean) {
		if(show) statusView.visibility = View.VISIBLE
		else statusView.visibility = View.INVISIBLE

		for (owner in editCells) {
			owner.setDisplayFrame(show)
		}
	}

	override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
		super.onLayout(changed, l, t, r, b)

		val parent = parent as ViewGroup
		parent.clipChildren = true

		// pageLayout overhangs this view by these margins on every side, and clipping the parent
		// cuts off the overhang. At 562 by 750 the margins are 19 and 25, so pageLayout is 600 by
		// 800 and scale is 1.0.
		val margin_x = (width * 19f / 562f).toInt()
		val margin_y = (height * 25f / 750f).toInt()

		pageLayout.layout(-margin_x,-margin_y,width + margin_x, height + margin_y)
		printImageView.layout(0,0,pageLayout.width, pageLayout.height)

		// このサイズの比率で横幅を合わせる
		val scale = pageLayout.width / 600.0f
		// Cells are made one per frame item, so the indices match. setLayoutDef must run before
		// the first layout, because statusView is uninitialized until then.
		val count = editCells.size
		for (step in 0 until count) {
			val item = layoutDef.frameItems[step]
			val edit = editCells[step]

			edit.showFrame(step, item, scale, computeHitFlags(layoutDef.printLines, item.path))
			layoutEditCell(edit, item.path, scale)
		}

		statusView.setLines(layoutDef.printLines, scale)
		statusView.layout(0,0,pageLayout.width, pageLayout.height)
	}

	fun setEditStatusForSend(status: List<SessionMode>) {
		val length = status.size
		for (i in 0 until length)
			editCells[i].setEditStatusForSend(status[i])
	}

	fun setFunMode(b: Boolean) {
		for(cell in editCells){
			cell.setFunmode(b)
		}
	}

	fun setLayoutDef(layoutDef: Layout2) {
		this.layoutDef = layoutDef
		for(item in layoutDef.frameItems){
			val cell = StampView(context).also {
				it.setCallback(object : StampView.FrameTapListener{
					override fun onFrameTapped(position:Int) {
						// Throws if a frame is tapped before setCallback has given a listener.
						listener!!.onItemSelected(position)
					}
				})
			}
			pageLayout.addView(cell)
			editCells.add(cell)
		}
		statusView = StrokeOverlayView(context)
		pageLayout.addView(statusView)
		// Added after the cells so it draws above them. It stays hidden until
		// setFrameVisible(true).
		statusView.visibility = View.INVISIBLE
	}

	fun setPrintImage(bitmap: Bitmap){
		printImageView.setImageBitmap(bitmap)
	}

	fun getEditStatusAt(position: Int): EditStatus {
		return editCells[position].editStatus
	}

	fun setImageAt(position: Int, imageExist:Boolean) {
		editCells[position].setImage(imageExist)
	}

	fun getPrintImage(): Bitmap {
		val drawable = printImageView.drawable
		// Throws unless setPrintImage has already set a bitmap.
		return (drawable as BitmapDrawable).bitmap
	}

	fun setIsMineAt(position: Int, isMine:Boolean) {
		editCells[position].setIsMine(isMine)
	}

	fun setItemLabel(s: String?, position: Int, progress: Float) {
		editCells[position].updateProgress(s, progress)

	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
	}

	fun setCallback(sl: SelectionListener?) {
		listener = sl
	}

	interface SelectionListener {
		fun onItemSelected(position: Int)
	}

	fun setPrevEditStatus(position:Int) {
		editCells[position].restoreStatus()
	}
}
