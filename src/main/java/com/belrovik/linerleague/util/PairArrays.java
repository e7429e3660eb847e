/*
 * Static helpers for flat arrays of (row, col) byte pairs: an in-place sort and linear lookups.
 */
package com.belrovik.linerleague.util;

public final class PairArrays {

	// quicksort of (row, col) pairs in descending order
	public static void sortPairs(final byte[] pairs, int start, int end) {
		
		// start and end are the byte offsets of the first and last pairs' rows, as in (p, 0,
		// p.length - 2). The first pair is the pivot, and each larger pair is swapped to just
		// after it.
		if (start < end) {
			
			int i = start;
					
			int j = start + 2;
			int k = j + 1;
			
			while (j <= end) {
				
				if (pairs[j] > pairs[start] || (pairs[j] == pairs[start] && pairs[k] > pairs[start + 1])) {
					
					i += 2;				
					
					byte a = pairs[i];
					byte b = pairs[i + 1];
			
					pairs[i] = pairs[j];
					pairs[i + 1] = pairs[k];
					
					pairs[j] = a;
					pairs[k] = b;
				}
				
				j += 2;
				k += 2;
			}
			
			// Puts the pivot at i, after all larger pairs, so {1,5, 3,2, 1,7} becomes {1,7, 3,2,
			// 1,5} here.
			byte a = pairs[start];
			byte b = pairs[start + 1];
	
			pairs[start] = pairs[i];
			pairs[start + 1] = pairs[i + 1];
			
			pairs[i] = a;
			pairs[i + 1] = b;
			
			sortPairs(pairs, start, i - 2);
			sortPairs(pairs, i + 2, end);
		}		
	}
	
	public static boolean containsPair(final byte row, final byte col, final ByteStack stack) {
		
		boolean isIn = false;
		
		byte[] data = stack.getData();
		int count = stack.size();
		
		for (int i = 0; i < count; i += 2) {

			if (data[i] == row && data[i + 1] == col) {

				isIn = true;

				break;
			}
		}
		
		return isIn;
	}
	
	public static boolean containsPair(final byte r, final byte c, final byte[] nbrPairs) {
		
		boolean isIn = false;
		
		for (int i = 0, limit = nbrPairs.length; i < limit; i += 2) {
			
			if (nbrPairs[i] == r && nbrPairs[i + 1] == c) {
				
				isIn = true;
				
				break;
			} 
		}
		
		return isIn;
	}
	
	/**
	 * Returns the row's byte offset, or -1 if the pair is absent: (2,4) in {1,1, 2,4} gives 2.
	 */
	public static int indexOfPair(final byte r, final byte c, final byte[] pairs) {
		
		int index = -1;
		
		for (int i = 0, limit = pairs.length; i < limit; i += 2) {
			
			if (pairs[i] == r && pairs[i + 1] == c) {
				
				index = i; 
				
				break;
			}
		}
		
		return index;
	}
}
