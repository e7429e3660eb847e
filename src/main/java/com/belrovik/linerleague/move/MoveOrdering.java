/*
 * Chooses the next move by picking one of nine fixed direction tables from the board's type and
 * the current row and column, then returning the first direction in that table that the board
 * accepts. Ring boards are split by their row and column against the goal and alternate goal
 * paths. Other goal boards are split by column alone through pickTable. Plain boards are split by
 * kind or by the quadrant around the board's midpoint. Apart from mode, the class keeps no state
 * of its own, so the result depends only on what the board reports.
 */
package com.belrovik.linerleague.move;

import com.belrovik.linerleague.board.GoalBoard;
import com.belrovik.linerleague.board.LinerBoard;
import com.belrovik.linerleague.board.LinkedRingBoard;

import java.io.Serializable;

/**
 * <p/>
 * Picks the first available move from fixed lookup tables of
 * move orders, chosen by the current position on the board.
 * <p/>
 */
public final class MoveOrdering extends MoveSource implements Serializable {

    /**
     * Each table below orders all eight direction codes 0 to 7, so scanning a whole table tries
     * every direction exactly once.
     */
    static final byte[] frontOrder = new byte[] { 2, 1, 3, 4, 0, 7, 6, 5 };

    static final byte[] backOrder = new byte[] { 6, 7, 5, 0, 4, 1, 2, 3 };

    static final byte[] sideOrder = new byte[] { 0, 1, 7, 2, 6, 3, 5, 4 };

    static final byte[] reverseOrder = new byte[] { 6, 5, 4, 0, 1, 2, 3, 7 };

    static final byte[] flankOrder = new byte[] { 2, 3, 4, 0, 7, 6, 5, 1 };

    static final byte[] wideOrder = new byte[] { 4, 3, 5, 2, 6, 7, 0, 1 };

    static byte[] defaultOrder = new byte[] { 4, 5, 3, 6, 2, 7, 1, 0 };

    static byte[] lowOrder = new byte[] { 3, 4, 5, 2, 6, 1, 7, 0 };

    static byte[] highOrder = new byte[] { 5, 4, 3, 6, 2, 7, 1, 0 };

    /**
     * Instantiates the ordered move source.
     *
     * @param myBoard owning board
     */
    public MoveOrdering(LinerBoard myBoard) {
        super(myBoard);
        // Mode 0 identifies this table strategy, while the route searchers set 3 and 5.
        mode = 0;
    }

    private byte[] pickTable(GoalBoard goalBoard) {
        byte[] order;
        byte[] middle;
        byte column;

        middle = goalBoard.getGoalPath();
        column = goalBoard.getCol();

        // A column below the alternate path's column gets lowOrder, one from there up to the goal
        // path's column gets highOrder, and the rest get defaultOrder; with alternate column 3 and
        // goal column 6, column 4 gives highOrder. If the alternate column is not below the goal
        // column, highOrder is never chosen.
        if(column < goalBoard.getAltGoalPath()[1]) {
            order = lowOrder;
        }
        else if(column < middle[1]) {
            order = highOrder;
        }
        else {
            order = defaultOrder;
        }

        return order;
    }

    /**
     * Determines the next move from the order tables.
     *
     * @return next move location
     */
    @Override
    public byte nextMove() {
        LinerBoard myBoard;
        byte[] order;
        byte row;
        byte column;
        byte i;

        myBoard = board;
        row     = myBoard.getRow();
        column  = myBoard.getCol();

        // LinkedRingBoard is tested before GoalBoard because it is also passed to pickTable as a
        // GoalBoard, so the GoalBoard test would catch it first and skip the row-based tables.
        if (myBoard instanceof LinkedRingBoard) {

            LinkedRingBoard ringBoard = (LinkedRingBoard) myBoard;
            // Element 0 of each path array is used as a row and element 1 as a column, here and in
            // pickTable.
            byte mRow = ringBoard.getGoalPath()[0];

            if(row == mRow) {
                if(column < ringBoard.getAltGoalPath()[1]) {
                    order = frontOrder;
                }
                else {
                    order = backOrder;
                }
            }
            else {
                if(row > mRow) {
                    order = sideOrder;
                }
                else if(row == ringBoard.getAltGoalPath()[0]) {
                    if(column < ringBoard.getAltGoalPath()[1]) {
                        order = reverseOrder;
                    }
                    else {
                        order = flankOrder;
                    }
                }
                else if(row < ringBoard.getAltGoalPath()[0]) {
                    order = wideOrder;
                }
                else {
                    // Reached only when the row lies strictly between the alternate path's row and
                    // the goal row, for example alternate row 2, goal row 5 and current row 3; the
                    // column then decides through pickTable.
                    order = pickTable(ringBoard);
                }
            }
        }
        else if (myBoard instanceof GoalBoard) {

            order = pickTable((GoalBoard) myBoard);
        }
        else {
            switch (myBoard.getKind()) {

                case 6: {

                    // Kind 6 uses defaultOrder regardless of position.
                    order = defaultOrder;
                    break;
                }

                default: {

                    // rowMid halves the row limit and colMid halves the column limit plus one,
                    // rounding down; with row limit 9 and column limit 8 both are 4, so row 2,
                    // column 5 takes highOrder and row 6, column 5 takes lowOrder.
                    byte rowMid = (byte) (myBoard.getRowLimit() >> 1);
                    byte colMid = (byte) ((byte) (myBoard.getColLimit() + 1) >> 1);

                    if (row < rowMid) {
                        if (column < colMid) {
                            order = lowOrder;
                        }
                        else {
                            order = highOrder;
                        }
                    }
                    else if (column < colMid) {
                        order = highOrder;
                    }
                    else {
                        order = lowOrder;
                    }
                    break;
                }
            }
        }

        // Since every table holds all eight codes, -1 is returned only when moveIndexFor is
        // negative for every direction.
        for (i = 0; i < 8; i++) {

            if (myBoard.moveIndexFor(order[i]) > -1) {
                return order[i];
            }
        }

        return -1;
    }
}
