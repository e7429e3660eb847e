/*
 * Restricts and extends a goal board's movement rules using the cell values held in goalPath and
 * altGoalPath. moveIndex first takes the base result, then turns chosen diagonals out of goal
 * corner cells into -1. isSurrounded applies a stricter neighbour count to the cells listed in a
 * cached links table. onMoved fills a run of grid cells when the row passes beyond either goal row
 * and restores them when it comes back, using bits, size and two flags that its fill and undo
 * branches share.
 */
package com.belrovik.linerleague.board;

import com.belrovik.linerleague.util.BitArray;
import com.belrovik.linerleague.util.IndexedBytes;
import com.belrovik.linerleague.util.PairArrays;
import java.io.Serializable;

public final class LinkedRingBoard extends GoalBoard implements Serializable {

	/**
	 * Holds one flag per run position, marking the cells onMoved set itself, so an undo clears
	 * only those and leaves cells that were already set.
	 */
	private BitArray bits;
	/**
	 * Length of the run that onMoved fills, fixed by the first ensureBits call and reused
	 * afterwards.
	 */
	private int size;
	/**
	 * Each flag is true between the fill branch for its side and the matching undo branch, which
	 * stops a second fill while the first is still in place.
	 */
	private boolean upperActive, lowerActive;
	/**
	 * Row and column values taken alternately from the goal paths, filled lazily by buildLinks.
	 */
	private byte[] links;
	
	public LinkedRingBoard(byte rows, byte cols, byte kind, byte[] startPoints, byte[] outline, IndexedBytes[] lines, byte[] upperPairs, byte[] lowerPairs, byte[] extra, byte[] goalPath, byte[] altGoalPath, byte[] blockedPairs) {
		
		super(rows, cols, kind, startPoints, outline, lines, upperPairs, lowerPairs, extra, goalPath, altGoalPath, blockedPairs);
	}
	
	@Override
	public int moveIndex(byte direction, byte row, byte col) {

		final int result = super.moveIndex(direction, row, col);
		
		// Only results that allow the move are narrowed. On board types 4, 18 and 14, chosen
		// diagonals out of goal corner cells become -1.
		if(result != -1) {
			
			// Even indices of the goal arrays are compared with row and odd indices with col, so
			// each corner check reads a (row, col) pair. Example: on kind 4, with row ==
			// altGoalPath[0] and col == altGoalPath[3], direction 7 gives -1 whatever the base
			// allowed.
			final byte[] activeGoal = goalPath, neutralGoal = altGoalPath;
			final int length = goalPath.length;
			if(kind == 4 || kind == 18) { 
				// The rows form an else-if chain, so if a neutral row equals an active row, only
				// the neutral corners are checked.
				if(row == neutralGoal[0]) {
					if(col == neutralGoal[3] && direction == 7) return -1;
					if(col == neutralGoal[length - 3] && direction == 1) return -1;
				}
				else if(row == neutralGoal[2]) {
					if(col == neutralGoal[1] && direction == 3) return -1;
					if(col == neutralGoal[length - 1] && direction == 5 ) return -1;
				}
				else if(row == activeGoal[0]) {
					if(col == activeGoal[3] && direction == 3) return -1;
					if(col == activeGoal[length - 3] && direction == 5) return -1;
				}
				else if(row == activeGoal[2]) {
					if(col == activeGoal[1] && direction == 7) return -1;
					if(col == activeGoal[length - 1] && direction == 1) return -1;
				}
			}
			else if(kind == 14) {
				if(row == neutralGoal[4]) {
					if(col == neutralGoal[1] && direction == 3) return -1;
					else if(col == neutralGoal[9] && direction == 5) return -1;
				}
				else if(row == activeGoal[4]) {
					if(col == activeGoal[1] && direction == 7) return -1;
					else if(col == activeGoal[9] && direction == 1) return -1;
				}			
			}
		}
		return result;
	}
	
	private byte[] buildLinks() {
		
		// Built once and cached. For board types other than 4, 18 and 14 it stays null.
		if(links == null) {
			
			final byte[] neutralGoal = altGoalPath, activeGoal = goalPath;
			
			if(kind == 4 || kind == 18) {
				
				links = new byte[16];
				// Eight pairs are built: each neutral row with both of its own columns and with
				// the two matching active columns, and each active row in the same way.
				links[0] = links[4] = neutralGoal[0]; links[1] = links[13] = neutralGoal[3]; links[2] = links[6] = neutralGoal[2]; links[3] = links[15] = neutralGoal[1];
				links[5] = links[9] = activeGoal[3]; links[7] = links[11] = activeGoal[1]; links[8] = links[12] = activeGoal[0]; links[10] = links[14] = activeGoal[2];
			}
			else if(kind == 14) {
				
				links = new byte[8];
				// Four pairs are built, and the active row is paired with columns from
				// altGoalPath, not from goalPath.
				links[0] = links[2] = neutralGoal[4]; links[4] = links[6] = activeGoal[4]; links[1] = links[5] = neutralGoal[9]; links[3] = links[7] = neutralGoal[1];
			}
		}
		return links;
	}
	
	private void ensureBits() {
		
		if(bits == null) {
			
			// Example: goalPath[3] = 10 and goalPath[len-3] = 6 give base 5 and size 5 + 10 - 2 =
			// 13. Later calls clear and reuse the bits.
			final int base = goalPath[3] - goalPath[goalPath.length - 3] + 1, size = base + (base << 1) - 2;
			bits = new BitArray(size);
			this.size = size;
		}
		else bits.clear();
	}
	
	@Override
    void onMoved() {

		final byte[] activeGoal = goalPath, neutralGoal = altGoalPath;
		int offset = 0;
		// When the row rises above activeGoal[0], a run of size cells past the pair index is set.
		// Only the cells that were not already set are recorded in bits.
		if(row > activeGoal[0] && !upperActive) {
			
			ensureBits();
			upperActive = true;
			final int length = activeGoal.length;
			// The upper run starts just past the cell at the last-but-one pair of goalPath, and
			// the lower run starts just past the corner of altGoalPath, so each side has a fixed
			// start.
			offset = cellIndex(activeGoal[length - 4], activeGoal[length - 3]) + 1;
			byte index = 0;
			// Index counts 0 to size-1 while offset moves over consecutive grid cells, so bit i of
			// bits always refers to cell offset start + i.
			while(index < size) {
				
				if(!grid.isSet(offset)) {
					
					grid.setBit(offset);
					bits.setBit(index);
				}
				offset++;
				index++;
			}
		}
		else if(row < neutralGoal[0] && !lowerActive) {
			
			ensureBits();
			lowerActive = true;
			offset = cellIndex(neutralGoal[0], neutralGoal[3]) + 1;
			byte index = 0;
			while(index < size) {
				
				if(!grid.isSet(offset)) {
					
					grid.setBit(offset);
					bits.setBit(index);
				}
				offset++;
				index++;
			}
		}
		else if(row <= activeGoal[0] && upperActive) {

			upperActive = false;
			final int length = activeGoal.length;
			offset = cellIndex(activeGoal[length - 4], activeGoal[length - 3]) + 1;
			byte index = 0;
			while(index < size) {
				
				if(bits.getBit(index)) grid.clearBit(offset);
				offset++;
				index++;
			}
		}
		else if(row >= neutralGoal[0] && lowerActive) {
			
			lowerActive = false;
			offset = cellIndex(neutralGoal[0], neutralGoal[3]) + 1;
			byte index = 0;
			while(index < size) {
				
				if(bits.getBit(index)) grid.clearBit(offset);
				offset++;
				index++;
			}
		}
	}
	
	@Override
	public boolean isSurrounded(byte row, byte col) {
		
		boolean result = false;
		// Kind 12 skips buildLinks altogether.
		if(kind == 12) result = super.isSurrounded(row, col);
		else {
			
			buildLinks();
			// For a pair found in links, reachability needs countNeighbours above 6. Other pairs, and
			// board type 12, use the base rule.
			if(PairArrays.containsPair(row, col, links)) result = countNeighbours(row, col) > 6;
			else result = super.isSurrounded(row, col);
		}
		return result;
	}
	
	@Override
	public void reset() {
		
		super.reset();
		// Only bits is cleared here. The active flags and the links cache are left as they are.
		if(bits != null) bits.clear();
	}
}
