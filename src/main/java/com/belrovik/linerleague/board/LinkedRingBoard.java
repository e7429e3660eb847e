package com.belrovik.linerleague.board;

import com.belrovik.linerleague.util.BitArray;
import com.belrovik.linerleague.util.IndexedBytes;
import com.belrovik.linerleague.util.PairArrays;
import java.io.Serializable;

public final class LinkedRingBoard extends GoalBoard implements Serializable {

	private BitArray bits;
	private int size;
	private boolean upperActive, lowerActive;
	private byte[] links;
	
	public LinkedRingBoard(byte type, byte format, byte variant, byte[] goalPath, byte[] altGoalPath, IndexedBytes[] adjacencies, byte[] ringA, byte[] ringB, byte[] ringC, byte[] ringD, byte[] ringE, byte[] ringF) {
		
		super(type, format, variant, goalPath, altGoalPath, adjacencies, ringA, ringB, ringC, ringD, ringE, ringF);
	}
	
	@Override
	public int moveIndex(byte direction, byte indexX, byte indexY) {

		final int result = super.moveIndex(direction, indexX, indexY);
		
		// Only results that allow the move are narrowed. In variants 4, 18 and 14, chosen
		// diagonals out of goal corner cells become -1.
		if(result != -1) {
			
			final byte[] activeGoal = goalPath, neutralGoal = altGoalPath;
			final int length = goalPath.length;
			if(kind == 4 || kind == 18) { 
				if(indexX == neutralGoal[0]) {
					if(indexY == neutralGoal[3] && direction == 7) return -1;
					if(indexY == neutralGoal[length - 3] && direction == 1) return -1;
				}
				else if(indexX == neutralGoal[2]) {
					if(indexY == neutralGoal[1] && direction == 3) return -1;
					if(indexY == neutralGoal[length - 1] && direction == 5 ) return -1;
				}
				else if(indexX == activeGoal[0]) {
					if(indexY == activeGoal[3] && direction == 3) return -1;
					if(indexY == activeGoal[length - 3] && direction == 5) return -1;
				}
				else if(indexX == activeGoal[2]) {
					if(indexY == activeGoal[1] && direction == 7) return -1;
					if(indexY == activeGoal[length - 1] && direction == 1) return -1;
				}
			}
			else if(kind == 14) {
				if(indexX == neutralGoal[4]) {
					if(indexY == neutralGoal[1] && direction == 3) return -1;
					else if(indexY == neutralGoal[9] && direction == 5) return -1;
				}
				else if(indexX == activeGoal[4]) {
					if(indexY == activeGoal[1] && direction == 7) return -1;
					else if(indexY == activeGoal[9] && direction == 1) return -1;
				}			
			}
		}
		return result;
	}
	
	private byte[] buildLinks() {
		
		// Built once and cached. For variants other than 4, 18 and 14 it stays null.
		if(links == null) {
			
			final byte[] neutralGoal = altGoalPath, activeGoal = goalPath;
			
			if(kind == 4 || kind == 18) {
				
				links = new byte[16];
				// Each goal corner value is stored at two positions.
				links[0] = links[4] = neutralGoal[0]; links[1] = links[13] = neutralGoal[3]; links[2] = links[6] = neutralGoal[2]; links[3] = links[15] = neutralGoal[1];
				links[5] = links[9] = activeGoal[3]; links[7] = links[11] = activeGoal[1]; links[8] = links[12] = activeGoal[0]; links[10] = links[14] = activeGoal[2];
			}
			else if(kind == 14) {
				
				links = new byte[8];
				links[0] = links[2] = neutralGoal[4]; links[4] = links[6] = activeGoal[4]; links[1] = links[5] = neutralGoal[9]; links[3] = links[7] = neutralGoal[1];
			}
		}
		return links;
	}
	
	private void ensureBits() {
		
		if(bits == null) {
			
			// Example: goalPath[3] = 10 and goalPath[len-3] = 6 give base 5 and size 5 + 10 - 2 =
			// 13. Later calls clear and reuse the buffer.
			final int base = goalPath[3] - goalPath[goalPath.length - 3] + 1, size = base + (base << 1) - 2;
			bits = new BitArray(size);
			this.size = size;
		}
		else bits.clear();
	}
	
	@Override
    void onMoved() {

		final byte level = this.row;
		final byte[] activeGoal = goalPath, neutralGoal = altGoalPath;
		@SuppressWarnings("hiding") final BitGrid bitGrid = grid;
		int offset = 0;
		// When level rises above activeGoal[0], a run of size cells past the pair index is set.
		// Only the cells that were not already set are recorded in bits.
		if(level > activeGoal[0] && !upperActive) {
			
			ensureBits();
			upperActive = true;
			final int indexx = activeGoal.length;
			offset = cellIndex(activeGoal[indexx - 4], activeGoal[indexx - 3]) + 1;
			final BitArray buffer = bits;
			final int size = this.size;
			byte index = 0;
			while(index < size) {
				
				if(!bitGrid.isSet(offset)) {
					
					bitGrid.setBit(offset);
					buffer.setBit(index);
				}
				offset++;
				index++;
			}
		}
		else if(level < neutralGoal[0] && !lowerActive) {
			
			ensureBits();
			lowerActive = true;
			offset = cellIndex(neutralGoal[0], neutralGoal[3]) + 1;
			final BitArray buffer = bits;
			final int size = this.size;
			byte index = 0;
			while(index < size) {
				
				if(!bitGrid.isSet(offset)) {
					
					bitGrid.setBit(offset);
					buffer.setBit(index);
				}
				offset++;
				index++;
			}
		}
		else if(level <= activeGoal[0] && upperActive) {

			upperActive = false;
			final int indexx = activeGoal.length;
			offset = cellIndex(activeGoal[indexx - 4], activeGoal[indexx - 3]) + 1;
			final BitArray buffer = bits;
			final int size = this.size;
			byte index = 0;
			while(index < size) {
				
				if(buffer.getBit(index)) bitGrid.clearBit(offset);
				offset++;
				index++;
			}
		}
		else if(level >= neutralGoal[0] && lowerActive) {
			
			lowerActive = false;
			offset = cellIndex(neutralGoal[0], neutralGoal[3]) + 1;
			final BitArray buffer = bits;
			final int size = this.size;
			byte index = 0;
			while(index < size) {
				
				if(buffer.getBit(index)) bitGrid.clearBit(offset);
				offset++;
				index++;
			}
		}
	}
	
	@Override
	public boolean isSurrounded(byte from, byte to) {
		
		boolean result = false;
		if(kind == 12) result = super.isSurrounded(from, to);
		else {
			
			buildLinks();
			// For a pair found in links, reachability needs countNeighbours above 6. Other pairs, and
			// variant 12, use the base rule.
			if(PairArrays.containsPair(from, to, links)) result = countNeighbours(from, to) > 6;
			else result = super.isSurrounded(from, to);
		}
		return result;
	}
	
	@Override
	public void reset() {
		
		super.reset();
		// Recorded cells are forgotten after validation. The upperActive and lowerActive flags are
		// left unchanged.
		if(bits != null) bits.clear();
	}
}
