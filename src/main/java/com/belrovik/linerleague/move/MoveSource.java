package com.belrovik.linerleague.move;

import com.belrovik.linerleague.board.LinerBoard;

import java.io.Serializable;

/**
 * <p/>
 * Source of moves for a board.
 */
public abstract class MoveSource implements Serializable {

    /**
     * Move algorithm identifier
     */
    byte mode;

    /**
     * Active Linerboard Instance
     */
    LinerBoard board;

    /**
     * Instantiates a new move source.
     *
     * @param linerBoard current board
     */
    public MoveSource(LinerBoard linerBoard) {
        // While a route searcher's task runs, its search thread also reads the board through this
        // field.
        board = linerBoard;
    }

    /**
     * Next move to make.
     *
     * @return movement location
     */
    public abstract byte nextMove();

    /**
     * Reset the data.
     */
    public void reset() {}
}
