/*
 * Packs a board's line segments into a bit array, one bit per segment between neighbouring points.
 * Each board row takes lineLength bits: rowWidth bits for the north-west, north and north-east
 * segments of each point, followed by sideWidth bits for horizontal segments. A point's south-side
 * segments are stored as north-side bits of the row below. Clones get their own copy of the bits.
 */
package com.belrovik.linerleague.board;

import java.io.Serializable;

public final class BitGrid implements Serializable, Cloneable {
    final LinerBoard board;
    final byte colLimit;
    final byte rowLimit;
    private final int sideWidth;
    final int rowWidth;
    final int lineLength;
    private final int bitTotal;
    /**
     * Bits are packed most significant first, so index 0 is the top bit of byte 0. E.g. rows 10
     * and cols 8 give rowWidth 29, sideWidth 10, lineLength 39, bitTotal 12*29 + 10*11 = 458, and
     * 58 bytes.
     */
    private byte[] bitData;
   
    BitGrid(LinerBoard board, byte rows, byte cols) {
        this.board = board;
        this.colLimit = (byte)(cols + 1);
        this.rowLimit = (byte)(rows + 1);
        this.sideWidth = cols + 2;
        this.rowWidth = cols + cols + cols + 5;
        this.lineLength = this.sideWidth  + this.rowWidth;
        // The extra rowWidth band holds the south segments of the last row, stored as north bits
        // of row rows+1.
        this.bitTotal = ((rows + 2) * this.rowWidth) + (this.sideWidth * this.rowLimit);
        this.bitData = new byte[(this.bitTotal >> 3) + 1];
    }
       
    void clear() {
        byte[] bytes = this.bitData;
        int count = bytes.length;
        for(int i = 0; i < count; i++) {
            bytes[i] = 0;
        }
    }
    
    void clearBit(int index) {
        int slot = index >> 3;
        index = index & 7;
        byte old = this.bitData[slot];
        // Shifting the mask right by the bit position puts its single zero at the same
        // most-significant-first bit that setBit and isSet use.
        this.bitData[slot] = (byte)((65407 >> index) & old & 0xff);
    }
    
    int bitCount() {
        return this.bitTotal;
    }
    
    void setBit(int index) {
        int slot = index >> 3;
        index = (index & 7) + 1;
        this.bitData[slot] |= (byte)(1 << (8 - index));
    }
    
    public boolean isSet(int index) {
        int slot = index >> 3;
        index = (index & 7) + 1;
        return ((byte)(((this.bitData[slot] >> (8 - index)) & 1)) == (byte)1);
    }
    
    @Override
    protected Object clone() throws CloneNotSupportedException {
        BitGrid clone = (BitGrid)super.clone();
        // Copying the array keeps the clone's bits independent, while the board reference stays
        // shared.
        clone.bitData = this.bitData.clone();
        return clone;
    }
}
