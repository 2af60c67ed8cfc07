/*
 * Keeps one CustomPath per touch stroke and draws them with a CLEAR stroke over the overlay colour
 * in an offscreen layer, so scratched areas turn transparent. Every segment also marks grid cells
 * in scratched, and getScratchedRatio turns those cells into the percentage sent to
 * OnScratchCallback after each touch. setPaths replays saved paths through the same marking, so a
 * restored view reports the ratio it had. Before layout, mark falls back to
 * customWidth/customHeight or the layout params, and drops a segment when no size is positive.
 */
package com.elvavel.scratchcar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvavel.scratchcar.R;
import com.elvavel.scratchcar.util.CustomPath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The scratch layer over the logo, drawn in R.color.overlayColor and cleared along the finger's
 * paths. The scratched percentage is the share of the cells of a GRID x GRID grid that a path
 * passes within half the reveal size of, so it follows from the paths alone.
 */
public class WScratchView extends View {
	/**
	 * onScratch gets 0..100 after each down or move while scratchable; isNotScratchable fires only
	 * on a down while locked; onDetach(true) fires on every up or cancel, locked or not.
	 */
	public interface OnScratchCallback {
		void onScratch(float percentage);

		void isNotScratchable();

		void onDetach(boolean fingerDetach);
	}

	private static final int GRID = 20;
	private static final int REVEAL_SIZE_DP = 24;
	private final List<CustomPath> paths = new ArrayList<CustomPath>();
	/**
	 * Row-major: cell (row, col) is index row * GRID + col. Cells only turn true; resetView is the
	 * only thing that clears them.
	 */
	private final boolean[] scratched = new boolean[GRID * GRID];
	private final Paint clearPaint = new Paint();
	private final int overlayColor;
	private final int revealSize;
	private OnScratchCallback callback;
	/**
	 * The stroke in progress. It is null between strokes, which makes the next event start a new
	 * path.
	 */
	private CustomPath current;
	private float lastX, lastY;
	private boolean scratchable = true, scratchAll;
	private int customWidth, customHeight;

	public WScratchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		overlayColor = getResources().getColor(R.color.overlayColor);
		// Stroke width in pixels; at density 2 this is 48, and mark then counts a cell when its
		// centre lies within 24 px of a segment.
		revealSize = (int) (REVEAL_SIZE_DP * getResources().getDisplayMetrics().density);
		// CLEAR makes the stroked pixels fully transparent within the layer that onDraw saves.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		clearPaint.setStyle(Paint.Style.STROKE);
		clearPaint.setStrokeCap(Paint.Cap.ROUND);
		clearPaint.setStrokeJoin(Paint.Join.ROUND);
		clearPaint.setStrokeWidth(revealSize);
		clearPaint.setAntiAlias(true);
	}

	public void setCustomWidth(int width) {
		customWidth = width;
	}

	public void setCustomHeight(int height) {
		customHeight = height;
	}

	public void setOnScratchCallback(OnScratchCallback callback) {
		this.callback = callback;
	}

	public void setScratchable(boolean scratchable) {
		this.scratchable = scratchable;
	}

	/** True shows the whole logo: the layer is not drawn. */
	public void setScratchAll(boolean scratchAll) {
		this.scratchAll = scratchAll;
		invalidate();
	}

	public boolean isAntiAlias() {
		return clearPaint.isAntiAlias();
	}

	public int getRevealSize() {
		return revealSize;
	}

	public List<CustomPath> getPaths() {
		return paths;
	}

	/** Restores saved paths, and the percentage they scratched. */
	public void setPaths(List<CustomPath> saved) {
		// Clearing first keeps repeated calls from stacking paths; the cells are rebuilt only from
		// saved. paths holds the same CustomPath objects as saved.
		resetView();
		paths.addAll(saved);
		for (CustomPath path : saved) {
			float[] from = null;
			for (float[] action : path.getActions()) {
				// A MOVE, or a path that starts with a line, begins at that action and is marked
				// as a single point, just as onTouchEvent marks a down.
				if (action[0] == CustomPath.MOVE || from == null)
					from = action;
				mark(from[1], from[2], action[1], action[2]);
				from = action;
			}
		}
	}

	public void resetView() {
		paths.clear();
		current = null;
		Arrays.fill(scratched, false);
		invalidate();
	}

	public float getScratchedRatio() {
		int count = 0;
		for (boolean cell : scratched) {
			if (cell)
				count++;
		}
		// For example, 100 of 400 cells gives 25.0.
		return count * 100f / scratched.length;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (scratchAll)
			return;
		// The overlay and the CLEAR strokes are composed in their own layer, so clearing removes
		// only overlay pixels and whatever is drawn beneath the view shows through.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		canvas.drawColor(overlayColor);
		for (CustomPath path : paths)
			canvas.drawPath(path, clearPaint);
		canvas.restoreToCount(layer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		int action = event.getActionMasked();
		// Up and cancel end the stroke before the scratchable check, so onDetach fires even while
		// the view is locked.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			current = null;
			if (callback != null)
				callback.onDetach(true);
			return true;
		}
		// While locked, nothing is recorded and current is dropped, so once the view is unlocked
		// the next event starts a fresh path.
		if (!scratchable) {
			current = null;
			if (action == MotionEvent.ACTION_DOWN && callback != null)
				callback.isNotScratchable();
			return true;
		}
		// A move that arrives with current null (after a lock, or with no down) starts a new path
		// instead of drawing a line from a stale lastX/lastY.
		if (action == MotionEvent.ACTION_DOWN || current == null) {
			current = new CustomPath();
			current.moveTo(x, y);
			paths.add(current);
			// A tap alone scratches: its point segment marks every cell within reach of it.
			mark(x, y, x, y);
		} else if (action == MotionEvent.ACTION_MOVE) {
			current.lineTo(x, y);
			mark(lastX, lastY, x, y);
		}
		lastX = x;
		lastY = y;
		invalidate();
		if (callback != null)
			callback.onScratch(getScratchedRatio());
		return true;
	}

	/** Marks the cells whose centre lies within half the reveal size of the segment. */
	private void mark(float x0, float y0, float x1, float y1) {
		int w = size(getWidth(), customWidth, getLayoutParams().width);
		int h = size(getHeight(), customHeight, getLayoutParams().height);
		if (w <= 0 || h <= 0)
			return;
		// A 400x400 view gives 20 px cells with centres at 10, 30 and so on; reach is half the
		// stroke width, which matches the band that onDraw clears.
		float cellW = (float) w / GRID, cellH = (float) h / GRID, reach = revealSize / 2f;
		float dx = x1 - x0, dy = y1 - y0, length2 = dx * dx + dy * dy;
		for (int row = 0; row < GRID; row++) {
			for (int col = 0; col < GRID; col++) {
				float cx = (col + 0.5f) * cellW, cy = (row + 0.5f) * cellH;
				// t projects the cell centre onto the segment and is clamped to [0,1], so the
				// nearest point stays between the end points; a zero-length segment uses its
				// start.
				float t = length2 == 0 ? 0 : Math.max(0, Math.min(1, ((cx - x0) * dx + (cy - y0) * dy) / length2));
				float ex = x0 + t * dx - cx, ey = y0 + t * dy - cy;
				// Comparing squared distances avoids a square root for each of the 400 cells.
				if (ex * ex + ey * ey <= reach * reach)
					scratched[row * GRID + col] = true;
			}
		}
	}

	/** The laid-out size, or before layout the size LogoView set, or the layout's fixed size. */
	private static int size(int laidOut, int custom, int fromLayout) {
		// Before layout, with customWidth 0 and a layout width of 300, the grid uses 300.
		// MATCH_PARENT and WRAP_CONTENT are negative, so mark skips the segment.
		return laidOut > 0 ? laidOut : custom > 0 ? custom : fromLayout;
	}
}
