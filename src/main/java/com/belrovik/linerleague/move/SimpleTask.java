/*
 * Hands out route starts in array order, one pair per call, and gives null at the end of the array
 * or at the first pair whose row is not greater than the current row.
 */
package com.belrovik.linerleague.move;

import java.io.Serializable;

/**
 * <p/>
 * Search task that hands out the found routes in order.
 */
class SimpleTask extends SearchTask implements Serializable {

    private int cursor;
    final SimpleSearcher owner;

    public SimpleTask(SimpleSearcher main) {

        super(main);
        owner = main;
    }

    @Override
    void reset() {
        super.reset();
        // Without this, a later run would begin past the pairs that the earlier run consumed.
        cursor = 0;
    }

    @Override
    byte[] nextRoute(byte[] paths) {
        byte[] route = null;
        byte endRow;
        byte row;

        if(cursor < paths.length) {
            endRow = owner.board.getRow();
            row = paths[cursor++];

            if(row > endRow) {
                route = new byte[] { row, paths[cursor++] };
            }
        }

        return route;
    }
}
