/*
 * Fixed-size bit set packed eight bits per byte, with bit 0 of each byte at its most significant
 * end.
 */
package com.belrovik.linerleague.util;

import java.io.Serializable;

public final class BitArray implements Serializable {
	
	private int bitCount;
	private byte[] bits;
	
	public BitArray() {
		this(16);
	}
	
	public BitArray(int bitCount) {
		
		this.bitCount = bitCount;
		
		// Rounds up to whole bytes: 10 bits gives 1, then 2 bytes.
		int bits = bitCount >> 3;
		
		if ((bits << 3) < bitCount)
			bits++;
		
		this.bits = new byte[bits];
	}
	
	public void clear() {
	    
		for (int i = 0, length = bits.length; i < length; i++)
	         bits[i] = 0;		
	}
	
	public void setBit(final int index) {
	    
		int wordIndex = index >> 3;
		
	    // Index 10 lands in byte 1 with mask 1 << 5, which is 0x20.
	    byte mask = (byte) (1 << 8 - ((byte) (index & 7) + 1));
	    
	    bits[wordIndex] |= mask;
	}
	
	public boolean getBit(final int index) {
		
		int wordIndex = index >> 3;

	    return ((byte) ((bits[wordIndex] >> 8 - ((byte) (index & 7) + 1)) & (byte) (1 << 0))) == 1;
	}
}
