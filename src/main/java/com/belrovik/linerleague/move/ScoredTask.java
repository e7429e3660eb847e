/*
 * Hands out route starts to SearchTask.run, preferring a pair the board also lists in its lower
 * pairs and otherwise taking the first remaining pair. A taken pair is removed from the array in
 * place, so each call sees only what earlier calls left, and the freed pairs at the end hold -1.
 * No start is given for an array under one pair, once the pairs are used up, or when the chosen
 * row is not greater than the current row.
 */
package com.belrovik.linerleague.move;

import com.belrovik.linerleague.util.PairArrays;

import java.io.Serializable;

/**
 * <p/>
 * Search task that hands out routes starting at goal points
 * first and removes each handed out route from the list.
 */
class ScoredTask extends SearchTask implements Serializable {

    final ScoredSearcher owner;

    ScoredTask(ScoredSearcher main) {

        super(main);
        owner = main;
    }

    /**
     * Returns the even index of the first row and column pair found in the board's lower pairs, or
     * -1 when none is.
     */
    private int findGoalStart(byte[] paths) {

        int found;
        int goalIndex;
        int len;
        int colCursor;
        int rowCursor;
        byte row;
        byte col;
        byte[] locations;

        rowCursor = 0;
        colCursor = 1;
        len = paths.length;
        locations = owner.board.getLowerPairs();
        found = -1;

        while(rowCursor < len) {

            row = paths[rowCursor];
            col = paths[colCursor];
            goalIndex = PairArrays.indexOfPair(row, col, locations);

            if (goalIndex > -1) {
                found = rowCursor;
                break;
            }

            rowCursor += 2;
            colCursor += 2;
        }

        return found;
    }

    @Override
    byte[] nextRoute(byte[] paths) {

        byte[] key = null;
        byte[] locations;
        byte[] value;
        byte currentRow;
        int cursor;
        int sCursor;
        int nextCursor;
        int len;

        if( (len = paths.length) < 2) {
            locations = null;
        }

        else {
            sCursor = findGoalStart(paths);
            if(sCursor == -1) {
                sCursor = 0;
            }

            // no routes left
            if(paths[sCursor] == -1) {
                locations = null;
            }

            else {
                // Reading the pair advances sCursor past it, so the copy below starts at the next
                // pair. With paths {5,2,7,3,8,1} and (7,3) a lower pair, sCursor 2 yields {7,3}
                // and the array becomes {5,2,8,1,-1,-1}.
                value = new byte[] { paths[sCursor++], paths[sCursor++] };

                currentRow = owner.board.getRow();

                // A pair whose row is not greater than the current row stays in the array, and run
                // stops searching.
                if (value[0] <= currentRow) {
                    locations = null;
                } else {
                    // shift the remaining pairs over the taken one
                    cursor = sCursor;
                    nextCursor = cursor - 2;

                    while (cursor < len) {
                        paths[nextCursor] = paths[cursor];
                        cursor++;
                        nextCursor++;
                    }

                    // mark the freed last pair as empty
                    if(len > 0) {
                        paths[len - 2] = -1;
                        paths[len - 1] = -1;
                    }

                    key = value;
                }

                locations = key;
            }
        }

        return locations;
    }
}
