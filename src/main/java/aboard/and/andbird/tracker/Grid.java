package aboard.and.andbird.tracker;

public final class Grid {

	private final long[][] cells;
	private final String[] labels;

  /**
   * length is the number of rows and width the cells per row; every cell starts at 0 and every
   * label at null.
   */
  public Grid(int length, int width) {
		long[][] cellArray = new long[length][];
		for (int i = 0; i < cellArray.length; i++) {
			cellArray[i] = new long[width];
		}
		cells = cellArray;
		labels = new String[width];
	}
	
	/** Returns the width of the grid's longest row, in cells. */
	public int getMaxWidth() {
		int max = 0;
		// All rows get the constructor's width, so this returns that width, or 0 when there are no
		// rows.
		for(int i = 0; i < cells.length; i++) max = Math.max(max, cells[i].length);
		return max;
	}

	public long getCell(int row, int col){
		return cells[row][col];
	}
	
	public void setCell(int row, int col, long cell){
		cells[row][col] = cell;
	}
	
	/** Returns the length of the grid, in cells. */
	public int getRowCount(){
		return cells.length;
	}

}
