/*
 * Chooses the next move direction by cycling through twelve steps, each of which picks one of the
 * three direction orders held in TableMoveSource. Each direction in that order is tried in turn. A
 * direction that is allowed is accepted only if its target cell has no pair and at most 6
 * neighbours. If no direction passes, a second pass takes the first direction that is allowed, and
 * -1 means that no direction is allowed at all.
 */
package com.belrovik.linerleague.move;

import com.belrovik.linerleague.board.LinerBoard;
import java.io.Serializable;

public final class SafeMoveSource extends MoveSource implements Serializable 
{
	
	/**
	 * Advances only when a direction is returned, so after -1 the same pattern is used again on
	 * the next call.
	 */
	private byte phase;
   
	public SafeMoveSource(LinerBoard board) 
	{
		super(board);
	}
    
    @Override
    public byte nextMove()
    {
    	if(phase >= 12) phase = 0;
    	byte[] selectedPattern = null;
    	switch(TableMoveSource.patternSelector[phase])
    	{
    		case 0:
    			selectedPattern = TableMoveSource.firstPattern;
    			break;
    		case 1:
    			selectedPattern = TableMoveSource.secondPattern;
    			break;
    		case 2:
    			selectedPattern = TableMoveSource.thirdPattern;
    			break;
    	}
    	// prefer an allowed direction whose target cell is neither blocked nor bounded
    	for(int idx = 0; idx < 8; idx++)
    	{
    		boolean evalMove = board.moveIndexFor(selectedPattern[idx]) > -1;
    		if(evalMove)
    		{
    			// The target is worked out from the current cell by the usual direction offsets.
    			// Example: direction 3 from (5, 5) targets (6, 6). The casts keep each coordinate
    			// within byte range.
    			int row = board.getRow(), col = board.getCol();
    			switch(selectedPattern[idx])
    			{
    		 		case 0:
    					row = (byte) (row - 1);
    					break;
    		 		case 1:
    		 			row = (byte) (row - 1);
    		 			col = (byte) (col + 1);
    		 			break;
    		 		case 2:
    		 			col = (byte) (col + 1);
    		 			break;
    		 		case 3:
    		 			row = (byte) (row + 1);
    		 			col = (byte) (col + 1);
    		 			break;
    		 		case 4:
    		 			row = (byte) (row + 1);
    		 			break;
    		 		case 5:
    		 			row = (byte) (row + 1);
    		 			col = (byte) (col - 1);
    		 			break;
    		 		case 6:
    		 			col = (byte) (col - 1);
    		 			break;
    		 		case 7:
    		 			row = (byte) (row - 1);
    		 			col = (byte) (col - 1);
    		 			break;
    			}
    			boolean blocked = board.hasPair((byte) row, (byte) col, true);
    			// A target whose countNeighbours is above 6 is treated as bounded and is skipped in this
    			// first pass.
    			boolean bounded = board.countNeighbours((byte) row, (byte) col) > 6;
    			if(!blocked && !bounded)
    			{
    				phase++;
    				return selectedPattern[idx];
    			}
    		}
    	}
    	// otherwise fall back to the first allowed direction
		for(int idx = 0; idx < 8; idx++)
		{
			if(board.moveIndexFor(selectedPattern[idx]) > -1)
			{
				phase++;
				return selectedPattern[idx];
			}
		}
    	return -1;
	}
}
