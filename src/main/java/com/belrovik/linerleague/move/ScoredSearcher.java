package com.belrovik.linerleague.move;

import com.belrovik.linerleague.board.LinerBoard;

import java.io.Serializable;

/**
 * <p/>
 * Route search strategy that starts with routes through goal
 * points and prefers fallback moves that avoid blocked cells.
 * <p/>
 */
public final class ScoredSearcher extends RouteSearcher implements Serializable {

    /*
    * Last used search phase
    */
    private byte phase;

    /**
     * Instantiates a new RouteSearcher.
     *
     * @param owner board
     */
    public ScoredSearcher(LinerBoard owner) {

        super(owner);
        mode = 5;
    }

    @Override
    SearchTask newTask() {

        if(task == null) {
            task = new ScoredTask(this);
        }

        return task;
    }

    /**
     * Picks a move from the current pattern, preferring one
     * that does not end on a blocked cell.
     *
     * @return said move
     */
    @Override
    byte pickMove() {

        byte[] patterns = TableMoveSource.patternSelector;
        byte[] order = null;
        byte row;
        byte column;
        boolean blocked;
        boolean bounded;
        int j;

        // phase cycles from 0 to 11 as an index into patternSelector and advances only when a move
        // is returned.
        if(phase >= 12) {
            phase = 0;
        }

        switch(patterns[phase]) {

            case 0: {

                order = TableMoveSource.firstPattern;
                break;
            }

            case 1: {

                order = TableMoveSource.secondPattern;
                break;
            }

            case 2: {

                order = TableMoveSource.thirdPattern;
                break;
            }
        }

        for(j = 0; j < 8; j++) {

            if(board.moveIndexFor(order[j]) > -1) {

                row = board.getRow();
                column = board.getCol();

                // The offsets follow the direction codes, 0 up and then clockwise to 7 up-left,
                // turning row and column into the target cell.
                switch(order[j]) {

                    case 0:
                        row--;
                        break;

                    case 1:
                        row--;
                        column++;
                        break;

                    case 2:
                        column++;
                        break;

                    case 3:
                        row++;
                        column++;
                        break;

                    case 4:
                        row++;
                        break;

                    case 5:
                        row++;
                        column--;
                        break;

                    case 6:
                        column--;
                        break;

                    case 7:
                        row--;
                        column--;
                        break;
                }

                blocked = board.hasPair(row, column, true);

                if(board.countNeighbours(row, column) > 6) {
                    bounded = true;
                }
                else {
                    bounded = false;
                }

                // A target is preferred when hasPair reports it clear and its cell value is at
                // most 6.
                if(!blocked && !bounded) {
                    phase++;
                    return order[j];
                }
            }
        }

        // If every legal move lands on a blocked cell or a cell value above 6, the first legal
        // move in the pattern is taken, or -1 if none is legal.
        for(j = 0; j < 8; j++) {

            if(board.moveIndexFor(order[j]) > -1) {
                phase++;
                return order[j];
            }
        }

        return -1;
    }
}
