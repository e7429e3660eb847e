/*
 * Picks the next move direction by stepping through patternSelector, whose twelve entries choose
 * one of three fixed direction orders, and returns the first direction in that order that the
 * board allows. If none is allowed it returns -1 and the step does not advance.
 */
package com.belrovik.linerleague.move;

import com.belrovik.linerleague.board.LinerBoard;
import java.io.Serializable;

public final class TableMoveSource extends MoveSource implements Serializable 
{
	
	/**
	 * Each pattern is a permutation of directions 0 to 7, so every direction gets tried. The
	 * arrays are package-visible because SafeMoveSource uses them.
	 */
	final static byte[] firstPattern = {4, 5, 3, 6, 2, 7, 1, 0},
						secondPattern = {3, 5, 4, 2, 6, 1, 7, 0},
						thirdPattern = {5, 3, 4, 6, 2, 7, 1, 0},
						patternSelector = {0, 1, 0, 2, 2, 1, 0, 2, 1, 1, 0, 2};
    
	private byte cycleStep;
   
	public TableMoveSource(LinerBoard board) 
	{
		super(board);
		mode = 2;
	}
    
    @Override
    public byte nextMove()
    {
    	// Example: at step 3 the selector entry is 2, so thirdPattern is used and direction 5 is
    	// tried first.
    	if(cycleStep >= 12) cycleStep = 0;
    	byte[] selectedPattern = null;
    	switch(patternSelector[cycleStep])
    	{
    		case 0:
    			selectedPattern = firstPattern;
    			break;
    		case 1:
    			selectedPattern = secondPattern;
    			break;
    		case 2:
    			selectedPattern = thirdPattern;
    			break;
    	}
    	// first direction of the pattern that is currently allowed
    	for(int idx = 0; idx < 8; idx++)
    	{
    		if(board.moveIndexFor(selectedPattern[idx]) > -1)
    		{
    			cycleStep++;
    			return selectedPattern[idx];
    		}
    	} 
    	return -1;
    }
}
