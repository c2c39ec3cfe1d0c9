/*
 * Describes a grid by its column and row counts and the size of one cell, all set once in the
 * constructor; with no setters, a table can't change after it is built.
 */
package fm.icelink.webrtc;

/** A grid of equal cells that a layout places frames in. */
public class LayoutTable {
	private int _columnCount;
	private int _rowCount;
	private int _cellWidth;
	private int _cellHeight;

	public int getColumnCount () { return _columnCount; }
	public int getRowCount () { return _rowCount; }
	public int getCellWidth () { return _cellWidth; }
	public int getCellHeight () { return _cellHeight; }

	public LayoutTable (int columnCount, int rowCount, int cellWidth, int cellHeight) {
		_columnCount = columnCount;
		_rowCount = rowCount;
		_cellWidth = cellWidth;
		_cellHeight = cellHeight;
	}
}
