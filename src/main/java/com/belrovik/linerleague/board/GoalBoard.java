/*
 * Extends the base board with a required goal path, an optional second goal path and blocked
 * cells, each a flat array of (row, col) byte pairs. Reset restores the base state first, then
 * marks each path's segments over it, and throws if the goal path is null. Flip leaves the upper
 * flag alone when the current cell is blocked.
 */
package com.belrovik.linerleague.board;

import com.belrovik.linerleague.util.IndexedBytes;
import java.io.Serializable;

public class GoalBoard extends LinerBoard implements Serializable {

	final byte[] goalPath, altGoalPath;

	private final byte[] blockedPairs;

	public GoalBoard(byte rows, byte cols, byte kind,
			byte[] startPoints, byte[] outline,
			IndexedBytes[] lines, byte[] upperPairs,
			byte[] lowerPairs, byte[] extra,
			byte[] goalPath, byte[] altGoalPath, byte blockedPairs[]) {

		super(rows, cols, kind, startPoints, outline,
				lines, upperPairs, lowerPairs, extra);

		this.goalPath = goalPath;
		this.altGoalPath = altGoalPath;
		this.blockedPairs = blockedPairs;
	}
	
	/**
	 * Marks a segment between each point and the next, so a path of n pairs gives n-1 lines: {1,1,
	 * 1,4, 3,4} marks (1,1)-(1,4) and (1,4)-(3,4), and a single pair marks nothing.
	 */
	private void markPath(final byte[] path) {		
		for (int i = 0, limit = path.length - 2; i < limit; i += 2) {
			markLine(path[i], path[i + 1], path[i + 2], path[i + 3]);
		}
	}
	
	public byte[] getGoalPath() { return goalPath; }
	public byte[] getAltGoalPath() { return altGoalPath; }
	
	public byte[] getBlockedPairs() { return blockedPairs; }

	@Override
	public void reset() {
		
		super.reset();
		
		if (goalPath != null) {
			
			markPath(goalPath);

			// extra cell setting for boards of type 14
			if (kind == 14)
				markPattern(goalPath[2], goalPath[5], false, false, true, false, true, false, true, false); 
		
		} else
			throw new RuntimeException("There is no goal");
		
		if(altGoalPath != null) {
			
			markPath(altGoalPath);			
			
			// extra cell setting for boards of type 14
			if (kind == 14)
				markPattern(altGoalPath[2], altGoalPath[5], true, false, true, false, false, false, true, false);
		}
	}
	
	/**
	 * Does a linear scan of the pairs; a null list means no cell is blocked.
	 */
	public boolean isBlocked(final byte row, final byte col) {
		
		boolean isBlocked = false;
		
		if (blockedPairs != null) { 

			for (int i = 0, limit = blockedPairs.length; i < limit; i += 2) {

				if (row == blockedPairs[i] && col == blockedPairs[i + 1]) {

					isBlocked = true;

					break;
				}
			}
			
		} // no blocked spots
		
		return isBlocked;
	}
	
	@Override
	void flip() {
		
		if (hasFewBlocks(row, col) && !isBlocked(row, col))			
			upper = !upper;		
	}
}
