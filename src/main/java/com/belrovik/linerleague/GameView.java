package com.belrovik.linerleague;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belrovik.linerleague.board.BitGrid;
import com.belrovik.linerleague.board.GoalBoard;
import com.belrovik.linerleague.board.LinerBoard;
import com.belrovik.linerleague.util.IndexedBytes;

import java.util.ArrayList;

// Handles drawing operations each animation frame
public class GameView extends View {

	boolean						highlightsVisible		= false;

	// Direct references to immediate children
	private Thread				animatorThread;
	private GameLoop			animator;

	// Derived canvas sizing information
	private int					viewWidth;
	private int					viewHeight;
	private int					centerX;
	private int					centerY;

	// Game size and scroll state
	private byte				halfHeightCells;
	private byte				halfWidthCells;
	private byte				visibleHeightCells;
	private byte				visibleWidthCells;
	private byte				firstRow;
	private byte				firstColumn;
	private int					originX;
	private int					originY;
	private int					offsetX;
	private int					offsetY;
	private int					cellSize				= 40;

	// Canvas drawing state and objects
	private Bitmap				bufferBitmap;
	private Bitmap				northWestBitmap;
	private Bitmap				northBitmap;
	private Bitmap				northEastBitmap;
	private Bitmap				eastBitmap;
	private Bitmap				southEastBitmap;
	private Bitmap				southBitmap;
	private Bitmap				southWestBitmap;
	private Bitmap				westBitmap;
	private Bitmap				hourglassBitmap;
	private Bitmap				scoreTableBitmap;
	private Bitmap				reconBitmap;
	Bitmap						backgroundTile;
	Bitmap						floorTile;
	int							gridColor;
	int							playerColor;
	int							opponentColor;
	int							wallColor;
	int							highlightColor;
	private RectF				tempRect;

	// Dialog boxes
	private Dialog				stateDialog;

	// Game, input state
	boolean						animating;
	private float				touchX;
	private float				touchY;
	LinerBoard					game;
	boolean						scoreTableDirty			= true;

	public GameView(Context context, LinerBoard game) {
		super(context);

		// Get a direct reference to the Game for direct access now and then
		this.game = game;

		// Rectangle for most drawing operation to share
		this.tempRect = new RectF();

		// Always start in "normal" game mode instead of recon mode
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editPrefs = sharedPreferences.edit();
		editPrefs.putBoolean("recon_mode_preference", false);
		// commit writes synchronously, so the recon flag is already false when the first frame
		// reads it.
		editPrefs.commit();

		String cellSizePreference = sharedPreferences.getString("zoom_preference", "2");
		if (cellSizePreference.equals("1")) {
			this.cellSize = 20;
		} else if (cellSizePreference.equals("1_5")) {
			this.cellSize = 30;
		} else if (cellSizePreference.equals("2")) {
			this.cellSize = 40;
		} else if (cellSizePreference.equals("2_5")) {
			this.cellSize = 50;
		} else if (cellSizePreference.equals("3_5")) {
			this.cellSize = 70;
		} else if (cellSizePreference.equals("5")) {
			this.cellSize = 100;
		} else if (cellSizePreference.equals("8")) {
			this.cellSize = 160;
		}

		// The animator is only needed in game mode 0
		DialogHandler dialogHandler = new DialogHandler(this);

		// startAnimation only runs the animator in game mode 0, which is the only mode where it is
		// created.
		if (game.getSpeed() == 0) {
			this.animator = new GameLoop(this, dialogHandler);
		}
		this.setFocusable(true);
	}

	void applyZoomPreference() {
		// Apply the zoom level preference and drop the tile Bitmaps so they
		// are reloaded for the chosen level
		String cellSizePreference = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString(
				"zoom_preference", "2");
		if (cellSizePreference.equals("1")) {
			this.cellSize = 20;
		} else if (cellSizePreference.equals("1_5")) {
			this.cellSize = 30;
		} else if (cellSizePreference.equals("2")) {
			this.cellSize = 40;
		} else if (cellSizePreference.equals("2_5")) {
			this.cellSize = 50;
		} else if (cellSizePreference.equals("3_5")) {
			this.cellSize = 70;
		} else if (cellSizePreference.equals("5")) {
			this.cellSize = 100;
		} else if (cellSizePreference.equals("8")) {
			this.cellSize = 160;
		}

		backgroundTile = null;
		floorTile = null;
		ThemeConfigurator.applyTheme(this);
	}

	boolean getAnimating() {
		return animating;
	}

	LinerBoard getGame() {
		return game;
	}

	/**
	 * Anything added here must be read back in the same position in
	 * setResourcesAfterOrientationChange.
	 */
	Object getResourcesBeforeOrientationChange() {
		// Collect references to internal resources and objects managed by
		// GameView in order to provide them to the new GameView so we don't
		// try to instantiate and use more memory than we need to
		ArrayList<Object> rmList = new ArrayList<Object>();
		rmList.add(game);
		rmList.add(this.northWestBitmap);
		rmList.add(this.northBitmap);
		rmList.add(this.northEastBitmap);
		rmList.add(this.eastBitmap);
		rmList.add(this.southEastBitmap);
		rmList.add(this.southBitmap);
		rmList.add(this.southWestBitmap);
		rmList.add(this.westBitmap);
		rmList.add(this.hourglassBitmap);
		rmList.add(this.backgroundTile);
		rmList.add(this.floorTile);
		rmList.add(this.gridColor);
		rmList.add(this.playerColor);
		rmList.add(this.opponentColor);
		rmList.add(this.wallColor);
		rmList.add(this.highlightColor);
		return rmList;
	}

	/**
	 * Entries are read by position, so the order and count (17) must match
	 * getResourcesBeforeOrientationChange exactly. Colors come back as boxed Integers. The score
	 * table and recon bitmaps are not carried over; they are rebuilt lazily.
	 */
	void setResourcesAfterOrientationChange(ArrayList<Object> rmList) {
		// When starting up, we reconstitute ourself with the resources from the
		// previous GameView after an orientation change
		int i = 0;
		this.game = (LinerBoard) rmList.get(i++);
		this.northWestBitmap = (Bitmap) rmList.get(i++);
		this.northBitmap = (Bitmap) rmList.get(i++);
		this.northEastBitmap = (Bitmap) rmList.get(i++);
		this.eastBitmap = (Bitmap) rmList.get(i++);
		this.southEastBitmap = (Bitmap) rmList.get(i++);
		this.southBitmap = (Bitmap) rmList.get(i++);
		this.southWestBitmap = (Bitmap) rmList.get(i++);
		this.westBitmap = (Bitmap) rmList.get(i++);
		this.hourglassBitmap = (Bitmap) rmList.get(i++);
		this.backgroundTile = (Bitmap) rmList.get(i++);
		this.floorTile = (Bitmap) rmList.get(i++);
		this.gridColor = (Integer) rmList.get(i++);
		this.playerColor = (Integer) rmList.get(i++);
		this.opponentColor = (Integer) rmList.get(i++);
		this.wallColor = (Integer) rmList.get(i++);
		this.highlightColor = (Integer) rmList.get(i++);
	}

	void setScoreTableBitmapNeedsRepainting(boolean needsRepainting) {
		this.scoreTableDirty = needsRepainting;
	}

	private void drawBackgroundTiles(Canvas bufferCanvas) {
		// Fill the whole view with the repeating background tile, or with
		// black when there is no tile
		if (this.backgroundTile != null) {
			Bitmap bm = this.backgroundTile;
			// The step is fixed at 32 px rather than the bitmap size, so a tile of any other size
			// overlaps or leaves gaps.
			int width = 32;
			int height = 32;
			for (int i = 0; i < this.viewWidth; i += width) {
				for (int j = 0; j < this.viewHeight; j += height) {
					bufferCanvas.drawBitmap(bm, i, j, null);
				}
			}
		} else {
			bufferCanvas.drawColor(Color.BLACK);
		}
	}

	private void drawFloorTiles(Canvas bufferCanvas) {
		// Draw a repeating tile aligned to the board's start cell
		int tileSize = 200;
		byte[] p = this.game.getStart();
		int[] pixel = this.cellToPixel(p[0], p[1]);
		int left = pixel[0];
		int top = pixel[1];
		// Step back whole tiles until the left edge is at or before 0, so the tiling covers the
		// view while staying aligned with the start cell. For example, a start pixel of 450 steps
		// to 250, 50 and then -150. The do-while always steps at least once, and the 200 px step
		// relies on the tile being that size.
		do {
			left -= tileSize;
		} while (left > 0);
		do {
			top -= tileSize;
		} while (top > 0);
		for (int i = left; i < this.viewWidth; i += tileSize) {
			for (int j = top; j < this.viewHeight; j += tileSize) {
				bufferCanvas.drawBitmap(this.floorTile, i, j, null);
			}
		}
	}

	private void drawGrid(Canvas bufferCanvas) {
		// Draw the grid which helps visually group the lines that have been
		// drawn
		int xPos;
		int yPos;
		int x0 = this.centerX;
		int y0 = this.centerY;
		Paint gridPaint = new Paint();
		gridPaint.setColor(this.gridColor);
		bufferCanvas.drawLine(this.centerX, 0, this.centerX, this.viewHeight, gridPaint);
		bufferCanvas.drawLine(0, this.centerY, this.viewWidth, this.centerY, gridPaint);
		int accum = 0;
		for (int i = 0; i < this.halfHeightCells; i++) {
			accum += this.cellSize;
			yPos = y0 - accum;
			bufferCanvas.drawLine(0, yPos, this.viewWidth, yPos, gridPaint);
			yPos = y0 + accum;
			bufferCanvas.drawLine(0, yPos, this.viewWidth, yPos, gridPaint);
		}
		accum = this.cellSize;
		for (int i = 1; i <= this.halfWidthCells; i++) {
			xPos = x0 - accum;
			bufferCanvas.drawLine(xPos, 0, xPos, viewHeight, gridPaint);
			xPos = x0 + accum;
			bufferCanvas.drawLine(xPos, 0, xPos, viewHeight, gridPaint);
			accum += this.cellSize;
		}
	}

	private void drawScoreTable(Canvas bufferCanvas) {
		boolean scoreTableEnabled = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getBoolean(
				"score_table_preference", true);
		if (scoreTableEnabled) {
			// The bitmap is sized once from the text "00:00": 4 px of border and 8 px of padding
			// are added, plus 30 px for the two side tabs. It is not resized if the zoom changes.
			if (this.scoreTableBitmap == null) {
				// Instantiate the offscreen bitmap for the first time
				Paint tp = new Paint();
				tp.setTextSize(20);
				tp.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				Rect tb = new Rect();
				tp.getTextBounds("00:00", 0, 5, tb);
				// Add the thickness of the border
				tb.bottom += 4;
				tb.right += 4;
				Rect tableSize = new Rect(tb);
				tableSize.bottom += 8;
				tableSize.right += 8;
				this.scoreTableBitmap = Bitmap.createBitmap(tableSize.width() + 30, tableSize.height(),
						Bitmap.Config.ARGB_8888);
			}
			if (this.scoreTableDirty) {
				// The flag is cleared before drawing, so a change that marks it dirty during this
				// pass is repainted next frame.
				this.scoreTableDirty = false;
				final Paint paint = new Paint();
				paint.setTextSize(20);
				paint.setAntiAlias(true);
				paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				Rect tb = new Rect();
				paint.getTextBounds("00:00", 0, 5, tb);
				tb.bottom += 4;
				tb.right += 4;
				Rect tableSize = new Rect(tb);
				tableSize.bottom += 8;
				tableSize.right += 8;
				final int width = this.scoreTableBitmap.getWidth();
				final int height = this.scoreTableBitmap.getHeight();
				// Create the offscreen canvas of the table
				Canvas tableCanvas = new Canvas(this.scoreTableBitmap);
				Rect r = new Rect(0, 0, width, height);
				// Shorten up the top and bottom sides to allow wider side
				// support for "notches"
				r.top += 4;
				r.bottom -= 4;
				// Fill the table background
				int rectHeight = r.height();
				Shader shader = new LinearGradient(0, 0, 0, rectHeight, Color.WHITE, Color.LTGRAY, Shader.TileMode.CLAMP);
				paint.setShader(shader);
				tableCanvas.drawRect(r, paint);
				// Draw the left tab in the player and opponent colors
				shader = new LinearGradient(0, 0, 0, rectHeight, this.playerColor, this.opponentColor,
						Shader.TileMode.CLAMP);
				paint.setShader(shader);
				// The left tab covers x 0 to 10 and keeps the 4 px notches at top and bottom.
				r.right = 10;
				tableCanvas.drawRect(r, paint);
				// No shader
				paint.setShader(null);
				// Draw the glare effect on the left tab
				shader = new LinearGradient(0, 0, 0, 15, 0x80ffffff, 0x80cccccc, Shader.TileMode.CLAMP);
				Path path = new Path();
				path.moveTo(r.left, r.top);
				path.lineTo(r.right, r.top);
				path.lineTo(r.right, r.top + 15);
				path.close();
				paint.setShader(shader);
				tableCanvas.drawPath(path, paint);
				// No shader
				paint.setShader(null);
				// Draw the border of the middle field
				r.top = 0;
				// The middle field spans x 15 to width - 15 at full height, leaving 5 px gaps next
				// to each tab.
				r.left = 15;
				r.bottom = height;
				r.right = width - 15;
				int borderThickness = 3;
				paint.setColor(0xffaecf00);
				tableCanvas.drawRect(r, paint);
				// Fill within the border
				r.top += borderThickness;
				r.left += borderThickness;
				r.bottom -= borderThickness;
				r.right -= borderThickness;

				paint.setShader(new LinearGradient(0, 0, 0, height, Color.WHITE, Color.LTGRAY, Shader.TileMode.CLAMP));
				tableCanvas.drawRect(r, paint);
				paint.setShader(null);
				paint.setColor(0xff333333);
				// Draw player one's score
				StringBuilder sbm = new StringBuilder();
				byte playerOneScore = this.game.getLowerUndo();
				if (playerOneScore < 10) {
					sbm.append('0');
				}
				sbm.append(playerOneScore);
				tableCanvas.drawText(sbm.toString(), r.left + 2, r.bottom - 2, paint);
				// Draw the other side's score

				byte playerTwoScore = game.getUpperUndo();
				// This removes exactly the two characters of player one's score, so it relies on that
				// score staying below 100.
				sbm.delete(0, 2);
				sbm.append(':');
				if (playerTwoScore < 10) {
					sbm.append('0');
				}
				sbm.append(playerTwoScore);
				tableCanvas.drawText(sbm.toString(), (width >> 1) - 2, r.bottom - 2, paint);

				// Draw the glare effect on the middle field
				shader = new LinearGradient(0, 0, 0, height, 0x80ffffff, 0x80cccccc, Shader.TileMode.CLAMP);
				path.reset();
				path.moveTo(15, 0);
				path.lineTo(width - 15, 0);
				path.lineTo(width - 15, 19);
				path.close();
				paint.setShader(shader);
				tableCanvas.drawPath(path, paint);
				paint.setShader(null);

				// Draw the right tab in the wall and highlight colors
				paint.setShader(new LinearGradient(0, 0, 0, rectHeight, wallColor, highlightColor,
						Shader.TileMode.CLAMP));
				// The right tab mirrors the left one over the last 11 px.
				r.left = width - 11;
				r.right = width;
				r.bottom = height - 4;
				r.top = 4;
				tableCanvas.drawRect(r, paint);
				// No shader
				paint.setShader(null);
				// Draw the glare effect on the right tab
				shader = new LinearGradient(0, 0, 0, 15, 0x80ffffff, 0x80cccccc, Shader.TileMode.CLAMP);
				path.reset();
				path.moveTo(r.left, r.top);
				path.lineTo(r.right, r.top);
				path.lineTo(r.right, r.top + 15);
				path.close();
				paint.setShader(shader);
				tableCanvas.drawPath(path, paint);
				// No shader
				paint.setShader(null);
			}
			// Draw the board border around the edges
			RectF br = this.tempRect;
			br.top = 0;
			br.bottom = this.viewHeight;
			br.left = 0;
			br.right = 6;
			Paint paint = new Paint();
			paint.setColor(0xffaecf00);
			bufferCanvas.drawRect(br, paint);
			br.left = this.viewWidth - 7;
			br.right = this.viewWidth;
			bufferCanvas.drawRect(br, paint);
			br.bottom = 6;
			br.left = 0;
			br.right = this.viewWidth;
			bufferCanvas.drawRect(br, paint);
			br.top = this.viewHeight - 6;
			br.bottom = this.viewHeight;
			bufferCanvas.drawRect(br, paint);

			bufferCanvas.drawBitmap(this.scoreTableBitmap, 2, 2, null);
		}
	}

	/**
	 * Each row of the bit grid stores three bits per column (backslash, vertical, slash edge
	 * ending at that grid point). The bit just before a row's first visible column is the slash
	 * edge of the column to its left, and the bit after the last one is the backslash of
	 * lastVisibleColumn. The index is advanced by one per bit, so this read order must match the
	 * grid's layout exactly.
	 */
	private void drawGridEdges(Canvas bufferCanvas, BitGrid bitGrid, Paint paint) {
		// Many Lines follow a certain formula in their drawing logic, so it
		// makes sense to code them all once
		byte lastVisibleColumn = this.lastVisibleColumn();
		byte lastVisibleRow = this.lastVisibleRow();
		int bitGridIndex;
		for (byte rowIndex = this.firstRow; rowIndex < lastVisibleRow; rowIndex++) {
			// The starting upper-left index of this row
			bitGridIndex = this.game.cellIndex(rowIndex, this.firstColumn);
			// Start each section with the upper left diagonal edge entering
			// this row
			bitGridIndex -= 1;
			if (bitGrid.isSet(bitGridIndex)) {
				drawSlashEdge(bufferCanvas, rowIndex, (byte) (this.firstColumn - 1), paint);
			}
			bitGridIndex += 1;
			for (byte columnIndex = this.firstColumn; columnIndex < lastVisibleColumn; columnIndex++) {
				if (bitGrid.isSet(bitGridIndex)) {
					drawBackslashEdge(bufferCanvas, rowIndex, columnIndex, paint);
				}
				bitGridIndex += 1;
				if (bitGrid.isSet(bitGridIndex)) {
					drawVerticalEdge(bufferCanvas, rowIndex, columnIndex, paint);
				}
				bitGridIndex += 1;
				if (bitGrid.isSet(bitGridIndex)) {
					drawSlashEdge(bufferCanvas, rowIndex, columnIndex, paint);
				}
				bitGridIndex += 1;
			}
			if (bitGrid.isSet(bitGridIndex)) {
				drawBackslashEdge(bufferCanvas, rowIndex, lastVisibleColumn, paint);
			}
			// Horizontal edges are read from a separate run that starts at neighborIndex with
			// direction 6, one bit per column. The first bit is the edge to the left of firstColumn,
			// drawn with drawHorizontalEdgeLeft because it runs from the grid point towards the
			// left.
			bitGridIndex = this.game.neighborIndex((byte) 6, rowIndex, this.firstColumn);
			if (bitGrid.isSet(bitGridIndex)) {
				drawHorizontalEdgeLeft(bufferCanvas, rowIndex, this.firstColumn, paint);
			}
			bitGridIndex += 1;
			for (byte columnIndex = this.firstColumn; columnIndex < lastVisibleColumn; columnIndex++) {
				if (bitGrid.isSet(bitGridIndex)) {
					this.drawHorizontalEdge(bufferCanvas, rowIndex, columnIndex, paint);
				}
				bitGridIndex += 1;
			}
		}
		// The row at lastVisibleRow gets only its diagonal and vertical edges, which reach up into
		// the last visible row; its horizontal edges are not drawn.
		bitGridIndex = this.game.cellIndex(lastVisibleRow, this.firstColumn);
		bitGridIndex -= 1;
		if (bitGrid.isSet(bitGridIndex)) {
			drawSlashEdge(bufferCanvas, lastVisibleRow, (byte) (this.firstColumn - 1), paint);
		}
		bitGridIndex += 1;
		for (byte columnIndex = this.firstColumn; columnIndex < lastVisibleColumn; columnIndex++) {
			if (bitGrid.isSet(bitGridIndex)) {
				drawBackslashEdge(bufferCanvas, lastVisibleRow, columnIndex, paint);
			}
			bitGridIndex += 1;
			if (bitGrid.isSet(bitGridIndex)) {
				drawVerticalEdge(bufferCanvas, lastVisibleRow, columnIndex, paint);
			}
			bitGridIndex += 1;
			if (bitGrid.isSet(bitGridIndex)) {
				drawSlashEdge(bufferCanvas, lastVisibleRow, columnIndex, paint);
			}
			bitGridIndex += 1;
		}
		if (bitGrid.isSet(bitGridIndex)) {
			drawBackslashEdge(bufferCanvas, lastVisibleRow, lastVisibleColumn, paint);
		}
	}

	/**
	 * Every edge helper below takes the grid point of (row, column) as one end of the line. This
	 * one goes one cell up and to the left.
	 */
	private void drawBackslashEdge(Canvas bufferCanvas, byte row, byte column, Paint paint) {
		row -= this.firstRow;
		column -= this.firstColumn;
		int x0 = this.originX + this.offsetX + column * this.cellSize;
		int x1 = x0 - this.cellSize;
		int y0 = this.originY + this.offsetY + row * this.cellSize;
		int y1 = y0 - this.cellSize;
		bufferCanvas.drawLine(x0, y0, x1, y1, paint);
	}

	/**
	 * From the grid point one cell up and to the right.
	 */
	private void drawSlashEdge(Canvas bufferCanvas, byte row, byte column, Paint paint) {
		row -= this.firstRow;
		column -= this.firstColumn;
		int x0 = this.originX + this.offsetX + column * this.cellSize;
		int x1 = x0 + this.cellSize;
		int y0 = this.originY + this.offsetY + row * this.cellSize;
		int y1 = y0 - this.cellSize;
		bufferCanvas.drawLine(x0, y0, x1, y1, paint);
	}

	/**
	 * From the grid point one cell straight up.
	 */
	private void drawVerticalEdge(Canvas bufferCanvas, byte row, byte column, Paint paint) {
		column -= this.firstColumn;
		row -= this.firstRow;
		int x = this.originX + this.offsetX + column * this.cellSize;
		int y0 = this.originY + this.offsetY + row * this.cellSize;
		int y1 = y0 - this.cellSize;
		bufferCanvas.drawLine(x, y1, x, y0, paint);
	}

	/**
	 * From the grid point one cell to the right.
	 */
	private void drawHorizontalEdge(Canvas bufferCanvas, byte row, byte column, Paint paint) {
		row -= this.firstRow;
		column -= this.firstColumn;
		int y = this.originY + this.offsetY + row * this.cellSize;
		int x0 = this.originX + this.offsetX + column * this.cellSize;
		int x1 = x0 + this.cellSize;
		bufferCanvas.drawLine(x0, y, x1, y, paint);
	}

	/**
	 * From the grid point one cell to the left. It is used only for the first visible column,
	 * whose left edge has no drawHorizontalEdge call.
	 */
	private void drawHorizontalEdgeLeft(Canvas bufferCanvas, byte row, byte column, Paint paint) {
		row -= this.firstRow;
		column -= this.firstColumn;
		int y = this.originY + this.offsetY + row * this.cellSize;
		int x1 = this.originX + this.offsetX + column * this.cellSize;
		int x0 = x1 - this.cellSize;
		bufferCanvas.drawLine(x0, y, x1, y, paint);
	}

	private void drawGoalPaths(Canvas bufferCanvas, GoalBoard goalBoard, Paint paint) {
		// Draw the goal path and then the alternative goal path
		byte[] lineSet = goalBoard.getGoalPath();
		IndexedBytes ips = new IndexedBytes(lineSet, this.opponentColor);
		this.drawPathLines(bufferCanvas, ips, paint);
		ips.setData(goalBoard.getAltGoalPath());
		ips.setIndex(this.highlightColor);
		this.drawPathLines(bufferCanvas, ips, paint);
		ips.clearData();
	}

	private void drawOvalMarkers(Canvas bufferCanvas, GoalBoard goalBoard) {
		byte[] markerArray = goalBoard.getBlockedPairs();
		if (goalBoard.getBlockedPairs() != null) {
			byte kind = goalBoard.getKind();
			Paint markerPaint = new Paint();
			if (kind == 4) {
				markerPaint.setColor(Color.RED);
			} else {
				IndexedBytes hl = goalBoard.getLines()[0];
				markerPaint.setColor(hl.getIndex());
			}
			boolean antiAliasPreference = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getBoolean(
					"anti_alias_preference", false);
			markerPaint.setAntiAlias(antiAliasPreference);
			int markerSize = 0;
			int markerOffset = 0;
			switch (this.cellSize) {
			case 20:
				markerSize = 7;
				markerOffset = 3;
				break;
			case 30:
				markerSize = 11;
				markerOffset = 5;
				break;
			case 40:
				markerSize = 15;
				markerOffset = 7;
				break;
			case 50:
				markerSize = 19;
				markerOffset = 9;
				break;
			case 70:
				markerSize = 23;
				markerOffset = 11;
				break;
			case 100:
				markerSize = 27;
				markerOffset = 13;
				break;
			case 160:
				markerSize = 31;
				markerOffset = 15;
				break;
			}
			// The markers are read as row and column pairs. The index starts one below each pair
			// and is pre-incremented, so a trailing odd byte is ignored. A cellSize missing from
			// the table leaves the marker size at 0.
			byte arrayIndex = 0;
			RectF oval = new RectF();
			// The array holds row and column pairs
			while (++arrayIndex < markerArray.length) {
				byte row = markerArray[arrayIndex - 1];
				byte col = markerArray[arrayIndex];
				int[] pixel = this.cellToPixel(row, col);
				int x = pixel[0] - markerOffset;
				int y = pixel[1] - markerOffset;
				oval.set(x, y, x + markerSize, y + markerSize);
				bufferCanvas.drawOval(oval, markerPaint);
				arrayIndex += 1;
			}
		}
	}

	private void drawWinPoints(Canvas bufferCanvas, Paint paint) {
		// Draw player one's win points first, then the other side's over them
		final LinerBoard lb = this.game;
		byte[] pathToDraw = lb.getUpperPairs();
		IndexedBytes ips = new IndexedBytes(pathToDraw, this.highlightColor);
		this.drawPathLines(bufferCanvas, ips, paint);
		ips.setData(lb.getLowerPairs());
		ips.setIndex(this.opponentColor);
		this.drawPathLines(bufferCanvas, ips, paint);
		ips.clearData();
	}

	private void drawOutline(final Canvas bufferCanvas, final Paint paint) {
		final LinerBoard lb = this.game;
		int color = lb.getLines()[0].getIndex();
		byte[] p = lb.getOutline();
		IndexedBytes ips = new IndexedBytes(p, color);
		this.drawPathLines(bufferCanvas, ips, paint);
	}

	private void drawPathLines(Canvas bufferCanvas, IndexedBytes is, Paint paint) {
		// The data holds row and column pairs of consecutive path points
		paint.setColor(is.getIndex() | 0xff000000);
		byte[] p = is.getData();
		// Points are read as row and column byte pairs, and each step joins one point to the next,
		// so n points draw n - 1 segments. Data with fewer than two points draws nothing.
		int maxRow = is.getData().length - 2;
		int next;
		for (int i = 0; i < maxRow; i = next) {
			byte row0 = p[i];
			byte col0 = p[i + 1];
			byte row1 = p[i + 2];
			byte col1 = p[i + 3];
			int[] start = this.cellToPixel(row0, col0);
			int[] end = this.cellToPixel(row1, col1);
			bufferCanvas.drawLine(start[0], start[1], end[0], end[1], paint);
			next = i + 2;
		}
	}

	private void drawPlayerMarker(Canvas bufferCanvas, int[] pixel, byte kind) {
		// Draw the player marker in the size corresponding to the current zoom
		// factor
		final LinerBoard lb = this.game;
		int ox = pixel[0];
		int oy = pixel[1];
		// Draw the Marker at the current human position
		int markerSize = this.cellSize >> 1;
		int offset = markerSize >> 1;
		int x0 = ox - offset;
		int y0 = oy - offset;
		int x1 = x0 + markerSize;
		int y1 = y0 + markerSize;
		RectF firstOval = this.tempRect;
		firstOval.set(x0, y0, x1, y1);
		int pc;
		int oc;
		// The marker colors show whose turn it is: player and opponent colors on player one's
		// turn, wall and highlight colors otherwise.
		if (lb.isUpper()) {
			pc = this.playerColor;
			oc = this.opponentColor;
		} else {
			pc = this.wallColor;
			oc = this.highlightColor;
		}
		Paint ovalPaint = new Paint();
		ovalPaint.setAntiAlias(true);
		ovalPaint.setColor(oc);
		firstOval.set(x0, y0, x1, y1);
		bufferCanvas.drawOval(firstOval, ovalPaint);
		// Draw the inner oval with a radial gradient
		ovalPaint.setColor(pc);
		int cx = pixel[0];
		int cy = pixel[1];
		cx -= 3;
		cy -= 3;
		// The glare center sits 3 px up and left of the grid point. This oval is inset by 1 px so
		// the ring drawn in oc shows around it. The rectangle reused here is the shared tempRect.
		Shader rgs = new RadialGradient(cx, cy, 10, pc, oc, Shader.TileMode.CLAMP);
		ovalPaint.setShader(rgs);
		firstOval.set(x0 + 1, y0 + 1, x1 - 1, y1 - 1);
		bufferCanvas.drawOval(firstOval, ovalPaint);
	}

	private void drawReconIcon(Canvas bufferCanvas) {
		if (this.reconBitmap == null) {
			this.reconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.recon);
		}
		Bitmap bm = this.reconBitmap;
		bufferCanvas.drawBitmap(bm, this.viewWidth - bm.getWidth() - 2, this.viewHeight - bm.getHeight() - 30, null);
	}

	/**
	 * Splits the plane around the marker into eight sectors using the slopes 2 and 1/2, with
	 * shifts instead of division. Screen y grows downwards, so 0 is straight up and the numbers
	 * run clockwise to 7. For example, dx = 10 and dy = -100 gives 0, dx = 60 and dy = -60 gives
	 * 1, and dx = 100 and dy = -10 gives 2. deltaX >> 1 rounds towards negative infinity, so odd
	 * negative offsets lean one pixel.
	 */
	private boolean handleDirectionTap(MotionEvent event) {
		final LinerBoard lb = this.game;
		int[] pixel = this.cellToPixel(lb.getRow(), lb.getCol());
		int eventX = (int) event.getX();
		int eventY = (int) event.getY();
		int deltaX = eventX - pixel[0];
		int deltaY = eventY - pixel[1];
		// Need to use integer math for this to be fast
		if ((deltaX << 1) >= deltaY) {
			// 0,1,2,3
			if (-(deltaX << 1) > deltaY) {
				lb.move((byte) 0);
				this.invalidate();
			} else if (-(deltaX >> 1) > deltaY) {
				lb.move((byte) 1);
				this.invalidate();
			} else if ((deltaX >> 1) > deltaY) {
				lb.move((byte) 2);
				this.invalidate();
			} else {
				lb.move((byte) 3);
				this.invalidate();
			}
		} else {
			// 7,6,5,4
			if ((deltaX >> 1) > deltaY) {
				lb.move((byte) 7);
				this.invalidate();
			} else if (-(deltaX >> 1) > deltaY) {
				lb.move((byte) 6);
				this.invalidate();
			} else if (-(deltaX << 1) > deltaY) {
				lb.move((byte) 5);
				this.invalidate();
			} else {
				lb.move((byte) 4);
				this.invalidate();
			}
		}
		return true;
	}

	/**
	 * Grid point of a board cell relative to the scrolled window. For example, originX 0, firstColumn
	 * 4, cellSize 40 and offsetX 0 put column 6 at x = 80. Cells outside the window give pixels
	 * outside the view rather than being rejected.
	 */
	private int[] cellToPixel(byte row, byte column) {
		// Pixel position of the given cell's grid point
		return new int[] { this.originX + (column - this.firstColumn) * this.cellSize + this.offsetX,
				this.originY + (row - this.firstRow) * this.cellSize + this.offsetY };
	}

	private void drawHint(Canvas bufferCanvas, final int[] pixel) {
		// Draw the hints around the player marker for each direction with a
		// connection, or an hourglass while the other side is moving
		if (this.hourglassBitmap == null) {
			// All direction bitmaps are loaded together, with the hourglass as the marker for
			// whether loading is done.
			loadBitmaps();
		}
		int x0 = pixel[0];
		int y0 = pixel[1];
		final LinerBoard lb = this.game;
		boolean playerOneTurn = lb.isUpper();
		byte gameMode = lb.getSpeed();
		// The hourglass replaces the hints in modes 0 and 2 while it is not player one's turn.
		boolean opponentMoves = gameMode == 0 || gameMode == 2;
		int offset = 160;
		if (this.cellSize == 20) {
			offset = 30;
		} else if (this.cellSize == 30) {
			offset = 40;
		} else if (this.cellSize == 40) {
			offset = 50;
		} else if (this.cellSize == 50) {
			offset = 70;
		} else if (this.cellSize == 70) {
			offset = 100;
		}
		if (!playerOneTurn && opponentMoves) {
			Bitmap bm = this.hourglassBitmap;
			int w = bm.getWidth();
			int h = bm.getHeight();
			int left = this.viewWidth - w - 2;
			int top = this.viewHeight - h - h;
			bufferCanvas.drawBitmap(this.hourglassBitmap, left, top, null);
		} else {
			if (lb.moveIndexFor((byte) 7) > -1) {
				bufferCanvas.drawBitmap(this.northWestBitmap, x0 - offset - 30, y0 - offset - 30, null);
			}
			if (lb.moveIndexFor((byte) 0) > -1) {
				bufferCanvas.drawBitmap(this.northBitmap, x0 - 15, y0 - offset - 30, null);
			}
			if (lb.moveIndexFor((byte) 1) > -1) {
				bufferCanvas.drawBitmap(this.northEastBitmap, x0 + offset, y0 - offset - 30, null);
			}
			if (lb.moveIndexFor((byte) 2) > -1) {
				bufferCanvas.drawBitmap(this.eastBitmap, x0 + offset, y0 - 15, null);
			}
			if (lb.moveIndexFor((byte) 3) > -1) {
				bufferCanvas.drawBitmap(this.southEastBitmap, x0 + offset, y0 + offset, null);
			}
			if (lb.moveIndexFor((byte) 4) > -1) {
				bufferCanvas.drawBitmap(this.southBitmap, x0 - 15, y0 + offset, null);
			}
			if (lb.moveIndexFor((byte) 5) > -1) {
				bufferCanvas.drawBitmap(this.southWestBitmap, x0 - offset - 30, y0 + offset, null);
			}
			if (lb.moveIndexFor((byte) 6) > -1) {
				bufferCanvas.drawBitmap(this.westBitmap, x0 - offset - 30, y0 - 15, null);
			}
		}
	}

	private void loadBitmaps() {
		// Loads resources into Bitmaps
		Resources r = this.getResources();

		this.northWestBitmap = BitmapFactory.decodeResource(r, R.drawable.nw);
		this.northBitmap = BitmapFactory.decodeResource(r, R.drawable.n);
		this.northEastBitmap = BitmapFactory.decodeResource(r, R.drawable.ne);
		this.eastBitmap = BitmapFactory.decodeResource(r, R.drawable.e);
		this.southEastBitmap = BitmapFactory.decodeResource(r, R.drawable.se);
		this.southBitmap = BitmapFactory.decodeResource(r, R.drawable.s);
		this.southWestBitmap = BitmapFactory.decodeResource(r, R.drawable.sw);
		this.westBitmap = BitmapFactory.decodeResource(r, R.drawable.w);
		this.hourglassBitmap = BitmapFactory.decodeResource(r, R.drawable.hourglass);
	}

	/**
	 * Calling this has side effects. States 1 to 4 are reset to 0, so a second call returns null,
	 * and every non-zero state marks the score table dirty.
	 */
	final String getStateMessage() {
		String stateMessage = null;
		final byte gameState = this.game.getPhase();
		if (gameState != 0) {
			final LinerBoard lb = this.game;
			Resources r = this.getResources();
			switch (gameState) {
			case 1:
				this.scoreTableDirty = true;
				lb.setPhase((byte) 0);
				stateMessage = r.getString(R.string.game_state_player_1_scores_point);
				break;
			case 2:
				this.scoreTableDirty = true;
				lb.setPhase((byte) 0);
				stateMessage = r.getString(R.string.game_state_player_2_scores_point);
				break;
			case 3:
				this.scoreTableDirty = true;
				lb.setPhase((byte) 0);
				stateMessage = r.getString(R.string.game_state_player_1_blocked);
				break;
			case 4:
				this.scoreTableDirty = true;
				lb.setPhase((byte) 0);
				stateMessage = r.getString(R.string.game_state_player_2_blocked);
				break;
			// States 5 to 7 are left in place. A non-zero state hides hints, blocks drag moves and
			// stops startAnimation from running.
			case 5:
				this.scoreTableDirty = true;
				stateMessage = r.getString(R.string.game_state_player_1_wins);
				break;
			case 6:
				this.scoreTableDirty = true;
				stateMessage = r.getString(R.string.game_state_player_2_wins);
				break;
			case 7:
				this.scoreTableDirty = true;
				stateMessage = r.getString(R.string.game_state_draw);
				break;
			}
		}
		return stateMessage;
	}

	void showStateDialog(String messageText) {
		// Display a dialog box with the given title and pre-styled contents
		final LinerBoard lb = this.game;
		Context context = this.getContext();
		// Any dialog still showing is dismissed so that at most one state dialog is on screen.
		if (this.stateDialog != null) {
			if (this.stateDialog.isShowing()) {
				this.stateDialog.dismiss();
			}
		}
		this.stateDialog = new TouchDismissDialog(this, context);
		this.stateDialog.setContentView(R.layout.state_dialog);
		this.stateDialog.setCanceledOnTouchOutside(true);
		this.stateDialog.setTitle(messageText);
		TextView score = (TextView) this.stateDialog.findViewById(R.id.text);
		StringBuilder sbm = new StringBuilder();
		byte playerOneScore = lb.getLowerUndo();
		if (playerOneScore < 10) {
			sbm.append('0');
		}
		sbm.append(playerOneScore);
		sbm.append(':');
		byte playerTwoScore = lb.getUpperUndo();
		if (playerTwoScore < 10) {
			sbm.append('0');
		}
		sbm.append(playerTwoScore);
		score.setText(sbm.toString());
		this.stateDialog.show();
	}

	private byte lastVisibleColumn() {
		// Returns the column after the last visible one
		byte width = this.game.getColLimit();
		// Returns an exclusive bound: firstColumn plus the smaller of visible and board width. For
		// example, firstColumn 3 with 11 visible and 20 columns gives 14.
		return (byte) (this.firstColumn + (this.visibleWidthCells <= width ? this.visibleWidthCells : width));
	}

	private byte lastVisibleRow() {
		// Returns the row after the last visible one
		byte height = this.game.getRowLimit();
		return (byte) (this.firstRow + (this.visibleHeightCells <= height ? this.visibleHeightCells : height));
	}

	private void drawFrame() {
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
		final LinerBoard lb = this.game;
		// Steps run in painting order, so later layers cover earlier ones: grid, floor, lines,
		// paths, marker, score table, then hints.
		Canvas bufferCanvas = new Canvas(this.bufferBitmap);
		// Clear the offscreen buffer
		this.drawBackgroundTiles(bufferCanvas);
		// Draw the grid
		final int color = this.gridColor;
		if (color != 0) {
			this.drawGrid(bufferCanvas);
		}
		boolean reconPreference = sharedPrefs.getBoolean("recon_mode_preference", false);
		// In recon mode the user scrolls the board, otherwise it follows the
		// player
		if (!reconPreference) {
			// The viewport has to be updated before any cell-positioned drawing, since those use
			// firstRow and firstColumn. The grid uses only the center.
			this.updateViewport();
		}
		if (this.floorTile != null) {
			this.drawFloorTiles(bufferCanvas);
		}
		if (this.highlightsVisible) {
			this.drawHighlights(bufferCanvas);
		}
		// Draw the player lines
		BitGrid bitGrid = lb.getUpperGrid();
		Paint paint = new Paint();
		paint.setAntiAlias(sharedPrefs.getBoolean("anti_alias_preference", false));
		paint.setColor(this.playerColor);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// Line width depends on the zoom level
		switch (this.cellSize) {
		case 20:
			paint.setStrokeWidth(3);
			break;
		case 30:
			paint.setStrokeWidth(5);
			break;
		case 40:
			paint.setStrokeWidth(7);
			break;
		case 50:
			paint.setStrokeWidth(9);
			break;
		case 70:
			paint.setStrokeWidth(11);
			break;
		case 100:
			paint.setStrokeWidth(13);
			break;
		case 160:
			paint.setStrokeWidth(15);
			break;
		}
		this.drawGridEdges(bufferCanvas, bitGrid, paint);
		// Draw the wall lines
		bitGrid = lb.getLowerGrid();
		paint.setColor(this.wallColor);
		this.drawGridEdges(bufferCanvas, bitGrid, paint);
		// Draw each of the recent paths in its own color
		paint.setColor(0x606060);
		IndexedBytes[] ipConnections = lb.getLines();
		for (IndexedBytes i : ipConnections) {
			this.drawPathLines(bufferCanvas, i, paint);
		}
		byte kind = lb.getKind();
		if (kind == 6) {
			this.drawWinPoints(bufferCanvas, paint);
			this.drawOutline(bufferCanvas, paint);
		} else {
			if (lb instanceof GoalBoard) {
				GoalBoard goalBoard = (GoalBoard) lb;
				this.drawOutline(bufferCanvas, paint);
				this.drawOvalMarkers(bufferCanvas, goalBoard);
				this.drawGoalPaths(bufferCanvas, goalBoard, paint);
			} else {
				this.drawWinPoints(bufferCanvas, paint);
			}
		}
		// Draw the player's movement marker
		int[] pixel = cellToPixel(this.game.getRow(), this.game.getCol());
		// pixel is reused by drawHint, so the hints are placed around the same point as the
		// marker.
		this.drawPlayerMarker(bufferCanvas, pixel, kind);
		// Draw the score table if enabled
		this.drawScoreTable(bufferCanvas);
		boolean hintPreference = sharedPrefs.getBoolean("hint_mode_preference", true);
		boolean gameInProgress = lb.getPhase() == 0;
		// If hints are enabled, draw them appropriately
		if (!reconPreference && hintPreference && gameInProgress) {
			this.drawHint(bufferCanvas, pixel);
		}
		// Draw the label showing we are in reconnaissance mode
		if (reconPreference) {
			this.drawReconIcon(bufferCanvas);
		}
	}

	private void drawHighlights(Canvas bufferCanvas) {
		// Draw a translucent rounded rectangle in every cell
		this.tempRect.setEmpty();
		byte kind = this.game.getKind();
		Paint hlPaint = new Paint();
		if (kind == 4) {
			hlPaint.setARGB(128, 182, 216, 240);
		} else {
			hlPaint.setARGB(128, 238, 238, 238);
		}
		float inset;
		// The loops start one cell before the origin so a partly visible cell at the left or top
		// edge is also covered.
		for (int cx = this.originX - this.cellSize; cx < this.viewWidth; cx += this.cellSize) {
			for (int cy = this.originY - this.cellSize; cy < this.viewHeight; cy += this.cellSize) {
				inset = 0;
				switch (this.cellSize) {
				case 20:
					inset = 1.5f;
					break;
				case 30:
					inset = 2.5f;
					break;
				case 40:
					inset = 3.5f;
					break;
				case 50:
					inset = 4.5f;
					break;
				case 70:
					inset = 6.5f;
					break;
				case 100:
					inset = 9.5f;
					break;
				case 160:
					inset = 15.5f;
					break;
				}
				float left = cx + inset;
				float top = cy + inset;
				float right = this.cellSize + left - inset;
				float bottom = this.cellSize + top - inset;
				RectF rect = this.tempRect;
				rect.set(left, top, right, bottom);
				// The corner radius scales with zoom. For example, cellSize 40 gives 4 px.
				float radius = (float) this.cellSize / 10;
				// Allow translucency to show through
				bufferCanvas.drawRoundRect(rect, radius, radius, hlPaint);
			}
		}
	}

	private void updateViewport() {
		// Choose the first visible row and column so that the player's cell
		// is kept towards the center without scrolling past the board edges
		LinerBoard lb = this.game;
		byte rowPosition = lb.getRow();
		byte rowCount = lb.getRowLimit();
		// Try to put the player's row in the middle. For example, row 3 with halfHeightCells 5
		// gives -2, which is clamped to 0. Any board that fits entirely in the view is also pinned
		// to 0.
		this.firstRow = (byte) (rowPosition - this.halfHeightCells);
		if (this.firstRow < 0 || this.visibleHeightCells >= rowCount) {
			this.firstRow = 0;
		} else {
			// Near the far edge, stop so the last row is at the bottom. For example, row 18 of 20
			// with halfHeightCells 5 and 11 visible gives 23 >= 20, so firstRow = 9 and rows 9 to 19
			// are shown.
			if ((rowPosition + this.halfHeightCells) >= rowCount) {
				this.firstRow = (byte) (rowCount - this.visibleHeightCells);
			}
		}
		byte colPosition = lb.getCol();
		byte colCount = lb.getColLimit();
		this.firstColumn = (byte) (colPosition - this.halfWidthCells);
		if (this.firstColumn < 0 || this.visibleWidthCells >= colCount) {
			this.firstColumn = 0;
		} else {
			if ((colPosition + this.halfWidthCells) >= colCount) {
				this.firstColumn = (byte) (colCount - this.visibleWidthCells);
			}
		}
	}

	/**
	 * x of the first visible column's grid point. For example, centerX 240 and cellSize 40 give
	 * halfWidthCells 6 and originX 0.
	 */
	private int computeOriginX() {
		return this.centerX - this.halfWidthCells * this.cellSize;
	}

	private int computeOriginY() {
		return this.centerY - this.halfHeightCells * this.cellSize;
	}

	private void updateOffsets() {
		// Center a board that is smaller than the visible area
		byte colCount = this.game.getColLimit();
		byte rowCount = this.game.getRowLimit();
		// Shift binds more loosely than subtraction, so this is (visible - count) / 2 whole cells.
		// For example, 11 visible columns, a 5-column board and cellSize 40 give (11 - 5) >> 1 = 3
		// cells, which is 120 px. It is 0 whenever the board fills the view.
		this.offsetX = colCount < this.visibleWidthCells ? (this.visibleWidthCells - colCount >> 1) * this.cellSize
				: 0;
		this.offsetY = rowCount < this.visibleHeightCells ? (this.visibleHeightCells - rowCount >> 1) * this.cellSize
				: 0;
	}

	private void updateGeometry() {
		// The half counts are whole cells that fit between the center and the edge, and the
		// visible counts are always odd so there is a middle cell. For example, centerY 400 and
		// cellSize 40 give halfHeightCells 10 and visibleHeightCells 21. These are stored in
		// bytes, so they hold only while 1 + 2 * half stays at or below 127.
		this.halfHeightCells = (byte) (this.centerY / this.cellSize);
		this.halfWidthCells = (byte) (this.centerX / this.cellSize);
		this.visibleHeightCells = (byte) (1 + (this.halfHeightCells << 1));
		this.visibleWidthCells = (byte) (1 + (this.halfWidthCells << 1));
		this.originX = this.computeOriginX();
		this.originY = this.computeOriginY();
		this.updateOffsets();
	}

	void startAnimation() {
		final LinerBoard lb = this.game;
		// The computer opponent is reset on every call, even when nothing is animated.
		lb.getSource().reset();
		// Only animate in game mode 0 while no state is pending and it is not
		// player one's turn
		if (lb.getSpeed() != 0 || lb.getPhase() != 0 || lb.isUpper()) {
			// Nothing to animate
		} else {
			// animating is set before the thread starts, so touches arriving right away are
			// already ignored.
			this.animating = true;
			this.animatorThread = new Thread(this.animator, "Animator");
			this.animatorThread.start();
		}
	}

	void stopAnimation() {
		if (this.animatorThread != null && this.animatorThread.isAlive()) {
			// This only interrupts the thread; it does not wait for it to finish.
			this.animatorThread.interrupt();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored entirely while the animator thread runs, so player input cannot
		// change the board mid-animation.
		if (this.animating) {
			// Ignore input while animating
		} else {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getContext());
			boolean reconPreference = sp.getBoolean("recon_mode_preference", false);
			int actionTaken = event.getAction();
			switch (actionTaken) {
			case MotionEvent.ACTION_DOWN:
				// Record the starting position of the touch
				this.touchX = event.getX();
				this.touchY = event.getY();
				LinerBoard lb = this.game;
				if (reconPreference) {
					// Update the scroll amount of the board
					int x = (int) event.getX();
					int y = (int) event.getY();
					// The recon scroll uses the same eight sectors, measured from the view center
					// instead of the marker. firstRow is kept within 0 to rowCount -
					// visibleHeightCells, and firstColumn within 0 to columnCount - visibleWidthCells.
					// When the board is smaller than the visible area the upper bound is negative,
					// so it never scrolls forward.
					int deltaX = x - this.centerX;
					int deltaY = y - this.centerY;
					byte ht = lb.getRowLimit();
					byte wt = lb.getColLimit();
					// Need to use integer math for this to be fast
					if ((deltaX << 1) >= deltaY) {
						// 0,1,2,3
						if (-(deltaX << 1) > deltaY) {
							if (this.firstRow > 0) {
								this.firstRow -= 1;
							}
							this.invalidate();
						} else if (-(deltaX >> 1) > deltaY) {
							if (this.firstRow > 0) {
								this.firstRow -= 1;
							}
							if (this.firstColumn < (wt - this.visibleWidthCells)) {
								this.firstColumn += 1;
							}
							this.invalidate();
						} else if ((deltaX >> 1) > deltaY) {
							if (this.firstColumn < (wt - this.visibleWidthCells)) {
								this.firstColumn += 1;
							}
							this.invalidate();
						} else {
							if (this.firstRow < (ht - this.visibleHeightCells)) {
								this.firstRow += 1;
							}
							if (this.firstColumn < (wt - this.visibleWidthCells)) {
								this.firstColumn += 1;
							}
							this.invalidate();
						}
					} else {
						// 7,6,5,4
						if ((deltaX >> 1) > deltaY) {
							if (this.firstRow > 0) {
								this.firstRow -= 1;
							}
							if (this.firstColumn > 0) {
								this.firstColumn -= 1;
							}
							this.invalidate();
						} else if (-(deltaX >> 1) > deltaY) {
							if (this.firstColumn > 0) {
								this.firstColumn -= 1;
							}
							this.invalidate();
						} else if (-(deltaX << 1) > deltaY) {
							if (this.firstRow < (ht - this.visibleHeightCells)) {
								this.firstRow += 1;
							}
							if (this.firstColumn > 0) {
								this.firstColumn -= 1;
							}
							this.invalidate();
						} else {
							if (this.firstRow < (ht - this.visibleHeightCells)) {
								this.firstRow += 1;
							}
							this.invalidate();
						}
					}
				} else {
					if (this.handleDirectionTap(event)) {
						String m = this.getStateMessage();
						if (m != null) {
							this.showStateDialog(m);
						}
						this.invalidate();
						this.startAnimation();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (this.game.getPhase() != 0 || reconPreference) {
					break;
				}
				float x = event.getX();
				float y = event.getY();
				float deltaX = this.touchX - x;
				float deltaY = this.touchY - y;
				// Squared distance avoids a square root. 400 is 20 px squared, and the anchor is
				// moved after each advance, so a long drag advances once per 20 px.
				float distanceSquared = deltaX * deltaX + deltaY * deltaY;
				// Advance once the finger has moved more than 20 pixels
				if (distanceSquared > 400) {
					this.game.replay();
					this.touchX = x;
					this.touchY = y;
				}
				// Dragging marks the score table dirty on every move event, even when no advance
				// happens.
				this.scoreTableDirty = true;
				this.invalidate();
				break;
			}
		}
		// Returning true for every event, including ACTION_DOWN, keeps the MOVE events of the same
		// gesture coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int viewWidth = this.getWidth();
		this.viewWidth = viewWidth;
		int viewHeight = this.getHeight();
		this.viewHeight = viewHeight;
		// The buffer and the center are fixed from the first drawn size, while viewWidth and
		// viewHeight are refreshed each frame.
		if (this.bufferBitmap == null) {
			this.bufferBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
			this.centerY = viewHeight >> 1;
			this.centerX = viewWidth >> 1;
		}
		// Resize and adjust geometry for user interface
		this.updateGeometry();
		// Draw the frame into the offscreen bitmap
		this.drawFrame();
		// Blast it to the UI
		canvas.drawBitmap(this.bufferBitmap, 0, 0, null);
	}
}
