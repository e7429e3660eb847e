package com.belrovik.linerleague.move;

import com.belrovik.linerleague.board.LinerBoard;

import java.io.Serializable;

/**
 * <p/>
 * Route searcher strategy that tries the found routes in order.
 * <p/>
 */
public class SimpleSearcher extends RouteSearcher implements Serializable {

    /**
     * Last used search phase
     */
    private byte phase;

    /**
     * Instantiates a new RouteSearcher.
     *
     * @param owner board
     */
    public SimpleSearcher(LinerBoard owner) {

        super(owner);
        mode = 3;
    }

    @Override
    SearchTask newTask() {

        if(task == null) {
            task = new SimpleTask(this);
        }

        return task;
    }

    /**
     * Picks the first available move from the current pattern.
     *
     * @return chosen move
     */
    @Override
    byte pickMove() {

        byte[] patterns = TableMoveSource.patternSelector;
        byte[] order = null;
        byte j;

        // phase cycles from 0 to 11 as an index into patternSelector and advances only when a move
        // is returned.
        if (phase >= 12) {
            phase = 0;
        }

        // patternSelector entries must be 0, 1 or 2; any other value leaves order null.
        switch (patterns[phase]) {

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

        for (j = 0; j < 8; j++) {

            if (board.moveIndexFor(order[j]) > -1) {
                phase++;
                return order[j];
            }
        }

        return -1;
    }
}
