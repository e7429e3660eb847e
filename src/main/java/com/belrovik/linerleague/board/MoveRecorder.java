/*
 * Keeps a history of a LinerBoard's moves and rewinds it. Each drawn direction is pushed on moves;
 * a jump pushes the old row and col on positions and a 127 marker on moves. Rewinding pops newest
 * first, steps the board back, erases the segment and gives the turn to the side that drew it.
 */
package com.belrovik.linerleague.board;

import com.belrovik.linerleague.util.ByteStack;
import java.io.Serializable;

final class MoveRecorder implements Serializable {
    final LinerBoard board;
    private ByteStack moves;
    private ByteStack positions;

    MoveRecorder(LinerBoard board) {
        this.board = board;
        this.moves = new ByteStack(128);
        this.positions = new ByteStack(8);
    }

    /**
     * A marker means a jump followed the move below it: the pre-jump point is restored (col popped
     * before row, reversing the push order), the current side's undo counter drops, and the move
     * under the marker is then undone.
     */
    private void playNext() {
        byte move = moves.pop();
        if (move == (byte) 127) {
            move = moves.pop();
            board.col = positions.pop();
            board.row = positions.pop();

            if (board.upper) {
                board.upperUndo--;
            } else {
                board.lowerUndo--;
            }
        }
        // Stepping opposite to the direction returns to where the move began, so neighborIndex
        // with the same direction finds the segment; e.g. direction 3 from (2,2) to (3,3) rewinds
        // to (2,2) and clears its south-east bit.
        switch (move) {
            case 0:
                board.row++;
                break;
            case 1:
                board.row++;
                board.col--;
                break;
            case 2:
                board.col--;
                break;
            case 3:
                board.row--;
                board.col--;
                break;
            case 4:
                board.row--;
                break;
            case 5:
                board.row--;
                board.col++;
                break;
            case 6:
                board.col++;
                break;
            case 7:
                board.row++;
                board.col++;
                break;
        }
        int index = board.neighborIndex(move, board.row, board.col);
        board.grid.clearBit(index);
        // The side grid holding the bit identifies who drew it, and that side gets the turn back.
        if (board.upperGrid.isSet(index)) {
            board.upper = true;
            board.upperGrid.clearBit(index);
        } else {
            board.upper = false;
            board.lowerGrid.clearBit(index);
        }
        board.onMoved();
    }

    void reset() {
        moves.clear();
        positions.clear();
    }

    void record(byte direction) {
        moves.push(direction);
    }

    void recordPosition(byte row, byte col) {
        positions.push(row);
        positions.push(col);
        moves.push((byte) 127);
    }

    void playPending() {
        if (moves.size() > 0) {
            // With speed 0, rewinding continues while the undone segment was the lower side's and
            // entries remain, stopping after the first upper-side segment; any other speed rewinds
            // one entry.
            if (board.speed == 0) {
                int remain;
                do {
                    playNext();
                    remain = moves.size();
                } while (!board.upper && remain > 0);
            } else {
                playNext();
            }
        }
    }
}
