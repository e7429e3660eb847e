/*
 * Keeps the state of a line-drawing board: the current point, which side (upper or lower) draws
 * next, and a BitGrid of every drawn or blocked segment between neighbouring points, plus one grid
 * per side holding only that side's moves. reset clears all grids, redraws fixed lines, blocked
 * points and the outline from the constructor arrays, and places the point on the first start
 * point. move checks that the segment in a direction is free, marks it, steps the point, switches
 * side when the new point had no other segment, then hands control to the MoveRule. An optional
 * MoveRecorder stores directions and jumps so that replay can rewind them.
 */
package com.belrovik.linerleague.board;

import com.belrovik.linerleague.move.MoveSource;
import com.belrovik.linerleague.move2.MoveRule;
import com.belrovik.linerleague.util.IndexedBytes;
import com.belrovik.linerleague.util.PairArrays;
import java.io.Serializable;

public class LinerBoard implements Serializable {
    /**
     * Current point, set by reset, move and advanceStart, and stepped back by MoveRecorder.
     */
    byte row;
    byte col;
    private MoveSource source;
    private MoveRule rule;
    /**
     * Read by MoveRecorder: 0 makes one replay rewind several entries, any other value exactly
     * one.
     */
    byte speed;
    /**
     * move acts only while this is 0; after the rule runs, values 1 and 2 also skip onMoved.
     */
    private byte phase;    
    private MoveRecorder recorder;
    /**
     * Per-side counters, zeroed by reset; MoveRecorder decrements the current side's counter when
     * it rewinds a jump.
     */
    byte lowerUndo;
    byte upperUndo;
    /**
     * Side that draws the next segment; flip toggles it and MoveRecorder sets it to the owner of a
     * rewound segment.
     */
    boolean upper = true;
    /**
     * Every fixed, outline and drawn segment; a set bit here makes a move in that direction
     * impossible.
     */
    BitGrid grid;
    /**
     * Only segments drawn by move while the matching side was active, which is how MoveRecorder
     * tells who drew a segment.
     */
    BitGrid upperGrid;
    BitGrid lowerGrid;
    byte kind;
    /**
     * Row,col pairs; reset uses the first pair, advanceStart scans them in order.
     */
    final byte[] startPoints;
    /**
     * Row,col pairs whose consecutive points form outline segments; the array length also picks
     * endpoint patterns in drawOutline.
     */
    final byte[] outline;
    /**
     * Each entry's data is a polyline of row,col pairs drawn by markLine.
     */
    final IndexedBytes[] lines;
    final byte[] upperPairs;
    final byte[] lowerPairs;
    /**
     * Row,col pairs of points that reset fully encloses.
     */
    final byte[] extra;
    
    public LinerBoard(byte rows, byte cols, byte kind, byte[] startPoints,
            byte[] outline, IndexedBytes[] lines, byte[] upperPairs,
            byte[] lowerPairs, byte[] extra) {
        // The grids stay empty and the point stays at 0,0 until reset runs, as BoardSource.build
        // does.
        this.grid = new BitGrid(this, rows, cols);
        // Side grids start as copies of the empty grid; the catch only builds them fresh because
        // clone declares a checked exception.
        try {
            this.upperGrid = (BitGrid)this.grid.clone();
            this.lowerGrid = (BitGrid)this.grid.clone();
        } catch(CloneNotSupportedException ex) {
            this.upperGrid = new BitGrid(this, rows, cols);
            this.lowerGrid = new BitGrid(this, rows, cols);
        }
        this.kind = kind;
        this.startPoints = startPoints;
        this.outline = outline;
        this.lines = lines;
        this.upperPairs = upperPairs;
        this.lowerPairs = lowerPairs;
        this.extra = extra;
    }    
    
    /**
     * Draws one outline segment by marking, at each point along it, the segments on one side with
     * markPattern. The sealed side follows the direction of travel: going right seals the north
     * half, going left the south half, going down the east, going up the west; the line itself is
     * marked too. Endpoint patterns are chosen by the outline array's length. Equal endpoints
     * match no branch and mark nothing.
     */
    private void drawOutline(byte row1, byte col1, byte row2, byte col2) {
        byte i;
        int length = this.outline.length;
        if(row1 == row2 && col1 != col2 ) {
            if(col1 < col2) {
                if(length == 18) {
                    this.markPattern(row1, col1, true, true, true, false, false, true, true, true);
                }
                // Interior points only, strictly between the two endpoints.
                for(i = (byte)(col1 + 1); i < col2; i++) {
                    this.markPattern(row1, i, true, true, true, false, false, false, true, true);
                }              
            } else {
                if(length == 18) {
                    this.markPattern(row1, col1, false, true, true, true, true, true, true, false);
                }
                for(i = (byte)(col1 - 1); i > col2; i--) {
                    this.markPattern(row1, i, false, false, true, true, true, true, true, false);
                }
            }
        } else if(row1 != row2 && col1 == col2) {
            if(row1 < row2) {
                if(length == 10 || length == 26) {
                    // A segment longer than one step gets both endpoints marked; for a one-step
                    // segment the pattern depends on whether this is a GoalBoard with row1 not
                    // greater than the first entry of getAltGoalPath().
                    if(row2 - row1 > 1) {
                        this.markPattern(row1, col1, true, true, true, true, true, false, true, true);
                        this.markPattern(row2, col2, true, true, true, true, true, true, true, false);
                    } else if(this instanceof GoalBoard &&
                            row1 <= ((GoalBoard)this).getAltGoalPath()[0]) {
                        this.markPattern(row1, col1, true, true, true, true, true, false, true, true);
                        this.markPattern(row2, col2, false, true, true, false, false, false, false, false);
                    } else {
                        this.markPattern(row2, col2, true, true, true, true, true, true, true, false);
                        this.markPattern(row1, col1, false, false, true, true, false, false, false, false);
                    }
                } else {
                    this.markPattern(row1, col1, true, true, true, true, true, false, false, true);
                }
                for(i = (byte)(row1 + 1); i < row2; i++) {
                    this.markPattern(i, col1, true, true, true, true, true, false, false, false);
                }
            } else {
                if(length == 10 || length == 26) {
                    if(row1 - row2 > 1) {
                        this.markPattern(row1, col1, true, false, true, true, true, true, true, true);
                        this.markPattern(row2, col2, true, true, true, false, true, true, true, true);
                    } else if(this instanceof GoalBoard &&
                            row1 <= ((GoalBoard)this).getAltGoalPath()[0]) {
                        this.markPattern(row1, col1, false, false, false, false, false, false, true, true);
                        this.markPattern(row2, col2, true, true, true, false, true, true, true, true);
                    } else {
                        this.markPattern(row1, col1, true, false, true, true, true, true, true, true);
                        this.markPattern(row2, col2, false, false, false, false, false, true, true, false);
                    }
                } else {
                    this.markPattern(row1, col1, true, false, false, true, true, true, true, true);
                }
                for(i=(byte)(row1 - 1); i > row2; i--) {
                    this.markPattern(i, col1, true, false, false, false, true, true, true, true);
                }
            }
        } else if(row1 != row2 && col1 != col2) {
            int lineIndex;
            // Only true 45-degree diagonals pass: (2,2) to (4,4) is accepted, (2,2) to (4,5)
            // throws.
            if(Math.abs(row1 - row2) != Math.abs(col1 - col2)) {
                throw new RuntimeException("Data failure. Only horizontal, vertical and 45 degree lines are correct.");
            }
            if(row1 < row2 && col1 < col2) {
                this.markPattern(row1, col1, true, true, true, true, false, false, true, true);
                // The ne bit of the point below is the other diagonal of the same unit square;
                // clearing it after the marks leaves the diagonal crossing this outline square
                // open.
                lineIndex = this.neighborIndex((byte)1, (byte)(row1 + 1), col1);
                this.grid.clearBit(lineIndex);
                if(length == 26) {
                    this.markPattern(row2, col2, true, true, true, false, false, false, false, true);
                }
                row1++;
                col1++;
                while(row1 < row2) {
                    this.markPattern(row1, col1, true, true, true, true, false, false, false, true);
                    lineIndex = this.neighborIndex((byte)1, (byte)(row1 + 1), col1);
                    this.grid.clearBit(lineIndex);
                    row1++;
                    col1++;
                }
            } else if(row1 > row2 && col1 > col2) {
                this.markPattern(row1, col1, false, false, true, true, true, true, true, true);
                // The ne bit of the point to the left is the crossing diagonal of this square.
                lineIndex = this.neighborIndex((byte)1, row1, (byte)(col1 - 1));
                this.grid.clearBit(lineIndex);
                if(length == 26) {
                    this.markPattern(row2, col2, false, false, false, false, true, true, true, false);
                }
                row1--;
                col1--;
                while(row1 > row2) {
                    this.markPattern(row1, col1, false, false, false, true, true, true, true, true);
                    lineIndex = this.neighborIndex((byte)1, row1, (byte)(col1 - 1));
                    this.grid.clearBit(lineIndex);
                    row1--;
                    col1--;
                }
            } else if(row1 > row2 && col1 < col2) {
                if(length == 26) {
                    this.markPattern(row1, col1, true, true, false, false, false, false, true, true);
                    this.markPattern(row2, col2, true, true, true, false, false, true, true, true);
                } else {
                    this.markPattern(row1, col1, true, true, false, false, true, true, true, true);
                }
                row1--;
                col1++;
                while(row1 > row2) {
                    this.markPattern(row1, col1, true, true, false, false, false, true, true, true);
                    // Here each clear follows a step, so it covers the square just crossed, and
                    // the last square is cleared after the loop.
                    lineIndex = this.neighborIndex((byte)7, (byte)(row1 + 1), col1);
                    this.grid.clearBit(lineIndex);
                    row1--;
                    col1++;
                }
                lineIndex = this.neighborIndex((byte)7, (byte)(row2 + 1), col2);
                this.grid.clearBit(lineIndex);
            } else {
                if(length == 26) {
                    this.markPattern(row1, col1, false, false, true, true, true, true, false, false);
                    this.markPattern(row2, col2, false, true, true, true, true, true, true, false);
                } else {
                    this.markPattern(row1, col1, true, true, true, true, true, true, false, false);
                }
                row1++;
                col1--;
                while(row1 < row2) {
                    this.markPattern(row1, col1, false, true, true, true, true, true, false, false);
                    // The nw bit of the point to the right is the crossing diagonal of the square
                    // just crossed; the final square is cleared after the loop.
                    lineIndex = this.cellIndex(row1, (byte)(col1 + 1));
                    this.grid.clearBit(lineIndex);
                    row1++;
                    col1--;
                }
                lineIndex = this.neighborIndex((byte)7, row2, (byte)(col2 + 1));
                this.grid.clearBit(lineIndex);
            }
        }
    }
    
    /**
     * Rewinds recorded moves through MoveRecorder.playPending; without a recorder it does nothing.
     */
    public void replay() {
        if(this.recorder != null) {
            this.recorder.playPending();
        }
    }
    
    /**
     * Returns the bit index of the segment from (row,col) in that direction if the segment is
     * free, or -1 if it is drawn or blocked.
     */
    public int moveIndex(byte direction, byte row, byte col) {
        int index = this.neighborIndex(direction, row, col);
        return !this.grid.isSet(index) ? index : -1;
    }
    
    public final int offsetByRow(int index) {
        // Adding lineLength gives the same position one row down, e.g. from a point's north bit to
        // the north bit of the point below, which is the first point's south segment.
        index += this.grid.lineLength;
        return index;
    }
    
    /**
     * Called after a move unless phase became 1 or 2, and after every rewound step; empty here.
     */
    void onMoved() { }
    
    public void setSpeed(byte speed) {
        this.speed = speed;
    }
    
    /**
     * Marks each unit segment of a straight line in grid only, so fixed lines block moves without
     * belonging to either side. Vertical and horizontal lines are first ordered to run from the
     * smaller coordinate; diagonals are walked from (row1,col1), with each step stored as the nw
     * or ne bit of its lower point. Equal endpoints fall into the diagonal branch and mark
     * nothing, and any other slope throws.
     */
    void markLine(byte row1, byte col1, byte row2, byte col2) {
        BitGrid gw = this.grid;
        int lineIndex;
        if(row1 != row2 && col1 == col2) {
            int baseRow;
            if(row1 < row2) {
                baseRow = row1;
            } else {
                baseRow = row2;
                row2 = row1;
            }
            // cellIndex+1 is the north bit of the upper point; each offsetByRow moves to the north
            // bit of the next point down, which is the segment above it. E.g. rows 1 to 3 in
            // column 2 set the north bits of (2,2) and (3,2).
            lineIndex = this.cellIndex((byte)baseRow, col1) + 1;
            for(; baseRow < row2; baseRow++) {
                lineIndex = this.offsetByRow(lineIndex);
                gw.setBit(lineIndex);
            }
        } else if(row1 == row2 && col1 != col2) {
            int baseCol;
            if(col1 < col2) {
                baseCol = col1;
            } else {
                baseCol = col2;
                col2 = col1;
            }
            // East bits of consecutive columns are adjacent, so the index simply increments:
            // columns 4 to 1 are reordered to 1 to 4 and set three bits.
            lineIndex = this.altIndex(row1, (byte)baseCol);
            for(; baseCol < col2; baseCol++) {                        
                gw.setBit(lineIndex);
                lineIndex++;
            }
        } else if(Math.abs(row1 - row2) == Math.abs(col1 - col2))  {
            int i;
            if(row1 < row2 && col1 < col2) {
                i = row1 + 1;
                // Going down-right, each step's segment is the nw bit of the lower point (i,col1).
                for(col1 += 1; i <= row2; col1 += 1) {
                    gw.setBit(this.cellIndex((byte)i, (byte)col1));
                    i++;
                }
            } else if(row1 > row2 && col1 > col2) {
                while(row1 > row2) {
                    gw.setBit(this.cellIndex(row1, col1));
                    row1--;
                    col1--;
                }
            } else if(row1 > row2 && col1 < col2) {
                while(row1 > row2) {
                    // +2 picks the ne bit of the lower point, the segment up to (row1-1,col1+1).
                    gw.setBit(this.cellIndex(row1, col1) + 2);
                    row1--;
                    col1++;
                }
            } else {
                i = row1 + 1;
                for(col1 -= 1; i <= row2; col1 -= 1) {
                    // Going down-left, the ne bit of each lower point (i,col1) links it back to
                    // (i-1,col1+1).
                    gw.setBit(this.cellIndex((byte)i, (byte)col1) + 2);
                    i++;
                }
            }
        } else {
            throw new RuntimeException("Data failure. Only horizontal, vertical and 45 degree lines are correct.");
        }
    }

    /**
     * Sets the chosen segments among a point's eight in grid only; the parameters run clockwise
     * from north to north-west. North-side bits sit at the point's cellIndex, west and east in the
     * horizontal band of its row, and south-side bits are north-side bits of the row below.
     */
    public final void markPattern(byte row, byte col, boolean n,
            boolean ne, boolean e, boolean se, boolean s, boolean sw,
            boolean w, boolean nw) {
        BitGrid gw = this.grid;
        int lineIndex = gw.lineLength * row + (col + col + col + 1);
        if(nw) {
            gw.setBit(lineIndex);
        }
        if(n) {
            gw.setBit(lineIndex + 1);
        }
        if(ne) {
            gw.setBit(lineIndex + 2);
        }
        // Removing the column offset returns to the row start, and adding rowWidth+col gives the
        // west bit; east is the next bit, which is also the west bit of (row,col+1).
        int altIndex = lineIndex - (col + col + col + 1) + gw.rowWidth + col;
        if(w) {
            gw.setBit(altIndex);
        }
        if(e) {
            gw.setBit(altIndex + 1);
        }
        // lineLength-1 lands on 3*col of the next row: sw is the ne bit of (row+1,col-1), s (+2)
        // is the n bit of (row+1,col), and se (+4) is the nw bit of (row+1,col+1).
        lineIndex += gw.lineLength - 1;
        if(sw) {
            gw.setBit(lineIndex);
        }
        if(s) {
            gw.setBit(lineIndex + 2);
        }
        if(se) {
            gw.setBit(lineIndex + 4);
        }
    }
    
    public void setSource(MoveSource source) {
        this.source = source;
    }
    
    public void setRule(MoveRule rule) {
        this.rule = rule;
    }
    
    public void setUpper(boolean upper) {
        this.upper = upper;
    }
    
    /**
     * Counts the point's eight segments in grid with the markPattern layout; true only when all
     * eight are set, so no move from the point can succeed.
     */
    public boolean isSurrounded(byte row, byte col) {
        BitGrid gw = this.grid;
        int lineIndex = this.cellIndex(row, col);
        byte count;
        if(gw.isSet(lineIndex)) {
            count = 1;
        } else {
            count = 0;
        }
        if(gw.isSet(lineIndex + 1)) {
            count++;
        }
        if(gw.isSet(lineIndex + 2)) {
            count++;
        }
        // Direction 6 gives the west bit; the bit after it is east.
        int sideIndex = this.neighborIndex((byte)6, row, col);
        if(gw.isSet(sideIndex)) {
            count++;
        }
        if(gw.isSet(sideIndex + 1)) {
            count++;
        }
        // One row below lineIndex-1 is the sw bit, and +2 and +4 are s and se.
        lineIndex = this.offsetByRow(lineIndex - 1);
        if(gw.isSet(lineIndex)) {
            count++;
        }
        if(gw.isSet(lineIndex + 2)) {
            count++;
        }
        if(gw.isSet(lineIndex + 4)) {
            count++;
        }
        return count == 8;
    }
    
    /**
     * Chooses the list by the side passed in, not by the board's current side.
     */
    public boolean hasPair(byte row, byte col, boolean upper) {
        byte[] pairs;
        if(upper) {
            pairs = this.upperPairs;
        } else {
            pairs = this.lowerPairs;
        }
        return PairArrays.containsPair(row, col, pairs);
    }
    
    /**
     * Returns 0 to 8: the number of the point's segments set in grid, counted as in isSurrounded.
     */
    public byte countNeighbours(byte row, byte col) {
        byte count = 0;
        BitGrid gw = this.grid;
        int lineIndex = this.cellIndex(row, col);
        if(gw.isSet(lineIndex)) {
            count = 1;
        }
        if(gw.isSet(lineIndex + 1)) {
            count++;
        }
        if(gw.isSet(lineIndex + 2)) {
            count++;
        }
        int sideIndex = this.neighborIndex((byte)6, row, col);
        if(gw.isSet(sideIndex)) {
            count++;
        }
        if(gw.isSet(sideIndex + 1)) {
            count++;
        }
        lineIndex = this.offsetByRow(lineIndex - 1);
        if(gw.isSet(lineIndex)) {
            count++;
        }
        if(gw.isSet(lineIndex + 2)) {
            count++;
        }
        if(gw.isSet(lineIndex + 4)) {
            count++;
        }
        return count;
    }
    
    /**
     * Maps a direction to the bit of the segment leaving (row,col): 0 north, 1 north-east, 2 east,
     * 3 south-east, 4 south, 5 south-west, 6 west, 7 north-west, matching how move steps the
     * point. Any value other than 0, 1, 2, 4, 5, 6 and 7 is treated as 3. E.g. direction 4 at
     * (2,3) gives 3*lineLength + 11, the north bit of (3,3).
     */
    public final int neighborIndex(byte direction, byte row, byte col) {
        int baseIndex = this.grid.lineLength * row + (col + col + col + 1);
        int directionIndex;
        if(direction == (byte)7) {
            directionIndex = baseIndex;
        } else if(direction == (byte)0) {
            directionIndex = baseIndex + 1;
        } else if(direction == (byte)1) {
            directionIndex = baseIndex + 2;
        } else {
            int altIndex = baseIndex - (col + col + col + 1) + this.grid.rowWidth + col;
            if(direction == (byte)6) {
                directionIndex = altIndex;
            } else {
                altIndex++;
                if(direction == (byte)2) {
                    directionIndex = altIndex;
                } else {
                    baseIndex += this.grid.lineLength - 1;
                    if(direction == (byte)5) {
                        directionIndex = baseIndex;
                    } else {
                        directionIndex = baseIndex + 2;
                        if(direction != (byte)4) {
                            directionIndex += 2;
                        }
                    }
                }
            }
        }
        return directionIndex;
    }
    
    /**
     * Rebuilds the board from the constructor arrays. It clears all three grids and the recorder,
     * then sets phase to 0, the upper side active and both undo counters to 0. It draws the fixed
     * lines, the extra points and the outline into grid, then moves to the first start point. A
     * null lines, outline or startPoints array throws after the grids have already been cleared.
     */
    public void reset() {
        this.grid.clear();
        this.upperGrid.clear();
        this.lowerGrid.clear();
        if(this.recorder != null) {
            this.recorder.reset();
        }
        this.phase = 0;
        this.upper = true;
        this.lowerUndo = 0;
        this.upperUndo = 0;
        int i, length;
        byte[] lineData;
        if(this.lines == null) {
            throw new RuntimeException("No line found.");
        }
        // Consecutive row,col pairs form segments, so 6 bytes give 2 segments and 2 bytes give
        // none.
        for(IndexedBytes line :this.lines) {
            lineData = line.getData();
            length = lineData.length - 2;
            for(i = 0; i < length; i += 2) {
                this.markLine(lineData[i], lineData[i + 1],
                        lineData[i + 2], lineData[i + 3]);
            }            
        }
        if(this.extra != null) {
            length = this.extra.length;
            for(i = 0; i < length; i += 2) {
                // All eight segments are set, leaving the point surrounded and unreachable.
                this.markPattern(this.extra[i], this.extra[i + 1], true, true, true,
                        true, true, true, true, true);
            }
        }
        if(this.outline == null) {
            throw new RuntimeException("There is no outside line.");
        }
        // The outline goes last, so its marks and diagonal clears land on top of what the lines
        // and extra points set.
        length = this.outline.length - 2;
        for(i = 0; i < length; i += 2) {
            this.drawOutline(this.outline[i], this.outline[i + 1],
                    this.outline[i + 2], this.outline[i + 3]);
        }
        if(this.startPoints == null) {
            throw new RuntimeException("There is no start point.");
        }
        this.row = this.startPoints[0];
        this.col = this.startPoints[1];
    }
    
    public void setPhase(byte phase) {
        this.phase = phase;
    }
    
    /**
     * East bit of (row,col), the horizontal segment to (row,col+1).
     */
    public final int altIndex(byte row, byte col) {
        return this.grid.lineLength * row + this.grid.rowWidth + col + 1;
    }
    
    public MoveSource getSource() {
        return this.source;
    }
    
    public void setLowerUndo(byte lowerUndo) {
        this.lowerUndo = lowerUndo;
    }
    
    public byte getRow() {
        return this.row;
    }
    
    public final int cellIndex(byte row, byte col) {
        // North-west bit of (row,col), with north at +1 and north-east at +2; columns take three
        // bits each after one leading bit, so col 2 starts at offset 7.
        return this.grid.lineLength * row + (col + col + col + 1);
    }
    
    public void setUpperUndo(byte upperUndo) {
        this.upperUndo = upperUndo;
    }
    
    public byte getCol() {
        return this.col;
    }

    public int moveIndexFor(byte direction) {
        return this.moveIndex(direction, this.row, this.col);
    }
    
    public final int baseIndex(byte row, byte col) {
        // West bit of (row,col), the horizontal segment to (row,col-1).
        return this.grid.lineLength * row + this.grid.rowWidth + col;
    }

    public byte getSpeed() {
        return this.speed;
    }
    
    /**
     * Draws one segment from the current point and steps along it. Unless phase is 0 and the
     * segment is free, nothing changes and false is returned. The rule must be set, since it is
     * called on every successful move with the previous point.
     */
    public boolean move(byte direction) {
        boolean moved = false;
        if(this.phase == 0) {
            int directionMoveIndex = this.moveIndex(direction, this.row, this.col);
            if(directionMoveIndex != -1) {
                byte rowBefore = this.row;
                byte colBefore = this.col;
                // The side grid is marked before flip, so the segment stays with the side that
                // drew it; MoveRecorder relies on this to hand the turn back.
                this.grid.setBit(directionMoveIndex);
                if(this.upper) {
                    this.upperGrid.setBit(directionMoveIndex);
                } else {
                    this.lowerGrid.setBit(directionMoveIndex);
                }
                if(this.recorder != null) {
                    // The direction alone is enough to rewind, because MoveRecorder steps back
                    // opposite to it.
                    this.recorder.record(direction);
                }
                switch(direction) {
                    case 0:
                        this.row = (byte)(rowBefore - 1);
                        break;
                    case 1:
                        this.row = (byte)(rowBefore - 1);
                        this.col = (byte)(colBefore + 1);
                        break;
                    case 2:
                        this.col = (byte)(colBefore + 1);
                        break;
                    case 3:
                        this.row = (byte)(rowBefore + 1);
                        this.col = (byte)(colBefore + 1);
                        break;
                    case 4:
                        this.row = (byte)(rowBefore + 1);
                        break;
                    case 5:
                        this.row = (byte)(rowBefore + 1);
                        this.col = (byte)(colBefore - 1);
                        break;
                    case 6:
                        this.col = (byte)(colBefore - 1);
                        break;
                    case 7:
                        this.row = (byte)(rowBefore - 1);
                        this.col = (byte)(colBefore - 1);
                        break;
                }
                // flip sees the new point with the arriving segment already set, and the rule runs
                // after the side has been updated.
                this.flip();
                this.rule.move(this, rowBefore, colBefore);
                // The rule may change phase; with phase 1 or 2, onMoved is skipped.
                if(this.phase != 1 && this.phase != 2) {
                    this.onMoved();
                }
                moved = true;
            }
        }
        return moved;
    }
    
    /**
     * True when fewer than two of the point's segments are set, the same count and threshold that
     * flip uses.
     */
    public boolean hasFewBlocks(byte row, byte col) {
        BitGrid gw = this.grid;
        int lineIndex = this.cellIndex(row, col);
        byte count;
        if(gw.isSet(lineIndex)) {
            count = 1;
        } else {
            count = 0;
        }
        if(gw.isSet(lineIndex + 1)) {
            count++;
        }
        if(gw.isSet(lineIndex + 2)) {
            count++;
        }
        int sideIndex = this.neighborIndex((byte)6, row, col);
        if(gw.isSet(sideIndex)) {
            count++;
        }
        if(gw.isSet(sideIndex + 1)) {
            count++;
        }
        lineIndex = this.offsetByRow(lineIndex - 1);
        if(gw.isSet(lineIndex)) {
            count++;
        }
        if(gw.isSet(lineIndex + 2)) {
            count++;
        }
        if(gw.isSet(lineIndex + 4)) {
            count++;
        }
        return count < 2;
    }
    
    public byte getPhase() {
        return this.phase;
    }
    
    public IndexedBytes[] getLines() {
        return this.lines;
    }
    
    public byte[] getOutline() {
        return this.outline;
    }
    
    public BitGrid getUpperGrid() {
        return this.upperGrid;
    }
    
    public byte[] getUpperPairs() {
        return this.upperPairs;
    }
    
    public byte getLowerUndo() {
        return this.lowerUndo;
    }
    
    public BitGrid getLowerGrid() {
        return this.lowerGrid;
    }
    
    public byte[] getLowerPairs() {
        return this.lowerPairs;
    }
    
    public byte getUpperUndo() {
        return this.upperUndo;
    }
    
    public byte getColLimit() {
        return this.grid.colLimit;
    }
    
    public byte getRowLimit() {
        return this.grid.rowLimit;
    }
    
    public int getBitCount() {
        return this.grid.bitCount();
    }
    
    public byte getKind() {
        return this.kind;
    }
    
    public byte[] getStart() {
        return this.startPoints;
    }
    
    public boolean isStuck() {
        return this.isSurrounded(this.row, this.col);
    }

    public boolean hasRecorder() {
        return this.recorder != null;
    }
    
    public boolean isUpper() {
        return this.upper;
    }
    
    /**
     * Moves to the first start point, in pair order, that is not surrounded, and returns false
     * with the point unchanged if all of them are. E.g. with start points (0,4) and (8,4) and
     * (0,4) enclosed, the point jumps to (8,4). The old position is recorded first so MoveRecorder
     * can restore it.
     */
    public boolean advanceStart() {
        byte[] points = this.startPoints;
        int length = points.length;
        byte colIndex = 1;
        byte rowIndex = 0;
        while(rowIndex < length) {
            if(this.isSurrounded(points[rowIndex], points[colIndex])) {
                rowIndex += 2;
                colIndex += 2;
                continue;
            }
            if(this.recorder != null) {
                this.recorder.recordPosition(this.row, this.col);
            }
            this.row = points[rowIndex];
            this.col = points[colIndex];
            return true;
        }
        return false;
    }

    /**
     * Switches side when the current point has fewer than two set segments. Right after a move the
     * arriving segment is already set, so this means the point had none before: reaching a fresh
     * point passes the turn, while landing on a touched point keeps it.
     */
    void flip() {
        BitGrid gw = this.grid;
        int lineIndex = this.cellIndex(this.row, this.col);
        byte count;
        if(gw.isSet(lineIndex)) {
            count = 1;
        } else {
            count = 0;
        }
        if(gw.isSet(lineIndex + 1)) {
            count++;
        }
        if(gw.isSet(lineIndex + 2)) {
            count++;
        }
        int sideIndex = this.neighborIndex((byte)6, this.row, this.col);
        if(gw.isSet(sideIndex)) {
            count++;
        }
        if(gw.isSet(sideIndex + 1)) {
            count++;
        }
        lineIndex = this.offsetByRow(lineIndex - 1);
        if(gw.isSet(lineIndex)) {
            count++;
        }
        if(gw.isSet(lineIndex + 2)) {
            count++;
        }
        if(gw.isSet(lineIndex + 4)) {
            count++;
        }
        if(count < 2) {
            if(!this.upper) {
                this.upper = true;
            } else {
                this.upper = false;
            }
        }
    }

    public void createRecorder() {
        // Any earlier recorder and its history are replaced by empty stacks.
        this.recorder = new MoveRecorder(this);
    }

    public void clearRecorder() {
        // Later moves go unrecorded and replay does nothing.
        this.recorder = null;
    }
}
