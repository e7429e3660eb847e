/*
 * Finds a chain of cells from a start cell to the board's current position and records it as moves
 * in the owner's path stack. run first lists candidate cells, then sets a link bit for each
 * adjacent pair the board reports as open, then collects every cell connected to the current
 * position through those bits. Those cells become starts that the subclass hands out through
 * nextRoute, and explore walks depth-first from each one. The stacks and bit sets are reused
 * across runs and must be emptied by reset first, as RouteSearcher.search does before starting the
 * thread.
 */
package com.belrovik.linerleague.move;

import com.belrovik.linerleague.board.GoalBoard;
import com.belrovik.linerleague.board.LinerBoard;
import com.belrovik.linerleague.util.BitArray;
import com.belrovik.linerleague.util.ByteStack;
import com.belrovik.linerleague.util.PairArrays;

import java.io.Serializable;

/**
 * <p/>
 * Task to perform searching an end route based on a preconstructed
 * board structure.
 * <p/>
 */
abstract class SearchTask implements Serializable, Runnable {

    /**
     * Main searching thread owner
     */
    final RouteSearcher owner;

    /**
     * Candidate cells as row / column pairs
     */
    private ByteStack cells;

    /**
     * All links explored for this board
     */
    private BitArray seen;

    /**
     * Unique links reached for this board
     */
    private BitArray reachable;

    /**
     * Cells waiting to be expanded
     */
    private ByteStack frontier;

    /**
     * Trail of all movements
     */
    private ByteStack trail;

    /**
     * Cells found to lead nowhere
     */
    private ByteStack deadEnds;

    /**
     * Cells reached from the current position
     */
    private ByteStack route;

    /**
     * Search index
     */
    private int index;

    /**
     * Instantiates new Search Task.
     *
     * @param searcher main searching thread owner
     */
    public SearchTask(RouteSearcher searcher) {

        owner = searcher;
        cells = new ByteStack(128);

        int size;
        // Both link bit sets are sized by the board's link count, so every index from neighborIndex
        // or moveIndex must be below it.
        size = searcher.board.getBitCount();
        seen = new BitArray(size);
        reachable = new BitArray(size);
        frontier= new ByteStack(128);
        trail = new ByteStack(128);
        deadEnds = new ByteStack(128);
        route = new ByteStack();
    }

    /**
     * Breadth-first walk from the given row and column over
     * reachable links, recording every visited cell in the route.
     *
     * @param row    starting row location
     * @param column starting column location
     */
    private final void expandFrontier(byte row, byte column) {

        // frontier works as a queue, with pairs appended at the end and removed from the front, so
        // cells leave it in order of their step distance from the start.
        frontier.add(row);
        frontier.add(column);

        do {
            row = frontier.removeFirst();
            column = frontier.removeFirst();
            // Each dequeued cell is recorded in route once, and the route and frontier checks
            // below keep any cell from being queued twice, so the loop ends when no new neighbour
            // is left.
            route.addPair(row, column);

            byte i;
            byte j;
            int in;

            in = owner.board.neighborIndex((byte) 7, row, column);

            // Neighbours are tried in the link order 7, 0, 1, 6, 2, 5, 4, 3, and each is queued
            // only when its link bit from this cell was set in reachable.
            if (reachable.getBit(in)) {
                i = (byte) (row - 1);
                j = (byte) (column - 1);
                if (!PairArrays.containsPair(i, j, route)) {
                    if (!PairArrays.containsPair(i, j, frontier)) {
                        frontier.add(i);
                        frontier.add(j);
                    }
                }
            }

            i = (byte) (row - 1);

            in = owner.board.neighborIndex((byte) 0, row, column);

            if (reachable.getBit(in)) {
                if (!PairArrays.containsPair(i, column, route)) {
                    if (!PairArrays.containsPair(i, column, frontier)) {
                        frontier.add(i);
                        frontier.add(column);
                    }
                }
            }

            in = owner.board.neighborIndex((byte) 1, row, column);

            if (reachable.getBit(in)) {
                i = (byte) (row - 1);
                j = (byte) (column + 1);
                if (!PairArrays.containsPair(i, j, route)) {
                    if (!PairArrays.containsPair(i, j, frontier)) {
                        frontier.add(i);
                        frontier.add(j);
                    }
                }
            }

            in = owner.board.neighborIndex((byte) 6, row, column);

            j = (byte) (column - 1);

            if (reachable.getBit(in)) {
                if (!PairArrays.containsPair(row, j, route)) {
                    if (!PairArrays.containsPair(row, j, frontier)) {
                        frontier.add(row);
                        frontier.add(j);
                    }
                }
            }

            in = owner.board.neighborIndex((byte) 2, row, column);

            j = (byte) (column + 1);

            if (reachable.getBit(in)) {
                if (!PairArrays.containsPair(row, j, route)) {
                    if (!PairArrays.containsPair(row, j, frontier)) {
                        frontier.add(row);
                        frontier.add(j);
                    }
                }
            }

            in = owner.board.neighborIndex((byte) 5, row, column);

            if (reachable.getBit(in)) {
                i = (byte) (row + 1);
                j = (byte) (column - 1);
                if (!PairArrays.containsPair(i, j, route)) {
                    if (!PairArrays.containsPair(i, j, frontier)){
                        frontier.add(i);
                        frontier.add(j);
                    }
                }
            }

            in = owner.board.neighborIndex((byte) 4, row, column);

            i = (byte) (row + 1);

            if (reachable.getBit(in)) {
                if (!PairArrays.containsPair(i, column, route)) {
                    if (!PairArrays.containsPair(i, column, frontier)) {
                        frontier.add(i);
                        frontier.add(column);
                    }
                }
            }

            in = owner.board.neighborIndex((byte) 3, row, column);

            if (reachable.getBit(in)) {
                i = (byte) (row + 1);
                j = (byte) (column + 1);
                if (!PairArrays.containsPair(i, j, route)) {
                    if (!PairArrays.containsPair(i, j, frontier)) {
                        frontier.add(i);
                        frontier.add(j);
                    }
                }
            }

        }
        while (frontier.size() > 0);
    }

    /**
     * Loops over all cells and marks the open links between
     * neighbouring cells as reachable.  This seeds the search
     * routing.
     */
    private void collectLinks() {

        int cursor = 0;
        int search;
        ByteStack cells = this.cells;
        byte[] data = cells.getData();
        int size = cells.size();
        byte row;
        byte column;
        int delta;
        int rowDelta;
        int columnDelta;
        int location;

        // Stopping one pair short skips the last cell, which has nothing after it to compare. An
        // empty or one-cell list gives a delta of -2 or 0 and runs no iterations.
        delta = size - 2;

        // compare each cell with the cells listed after it
        while (cursor < delta) {

            row = data[cursor];
            column = data[cursor + 1];
            search = cursor + 2;

            while (search < size) {

                // The early break relies on buildCells listing cells by descending row, so once a
                // later cell is two rows away, every cell after it is farther still.
                rowDelta = row - data[search];

                // stop at the first cell more than one row away
                if (rowDelta > 1 || rowDelta < -1)
                    break;

                columnDelta = column - data[search + 1];

                // The deltas give the direction from the earlier cell to the later one. For (5, 4)
                // against (4, 3) both deltas are 1, so the neighbour is up-left, direction 7.
                // moveIndex gives -1 for a link that is not open, and that link stays unset.
                if (rowDelta == 1 && columnDelta == 1) {
                    location = owner.board.moveIndex((byte) 7, row, column);

                    if (location > -1) {
                        reachable.setBit(location);
                    }
                }
                else if (rowDelta == 1 && columnDelta == 0) {
                    location = owner.board.moveIndex((byte) 0, row, column);

                    if (location > -1) {
                        reachable.setBit(location);
                    }
                }
                else if (rowDelta == 1 && columnDelta == -1) {
                    location = owner.board.moveIndex((byte) 1, row, column);

                    if (location > -1) {
                        reachable.setBit(location);
                    }
                }
                else if (rowDelta == 0 && columnDelta == -1) {
                    location = owner.board.moveIndex((byte) 2, row, column);

                    if (location > -1) {
                        reachable.setBit(location);
                    }
                }
                else if (rowDelta == -1 && columnDelta == -1) {
                    location = owner.board.moveIndex((byte) 3, row, column);

                    if (location > -1) {
                        reachable.setBit(location);
                    }
                }
                else if (rowDelta == -1 && columnDelta == 0) {
                    location = owner.board.moveIndex((byte) 4, row, column);

                    if (location > -1) {
                        reachable.setBit(location);
                    }
                }
                else if (rowDelta == -1 && columnDelta == 1) {
                    location = owner.board.moveIndex((byte) 5, row, column);

                    if (location > -1) {
                        reachable.setBit(location);
                    }
                }
                else if (rowDelta == 0 && columnDelta == 1) {
                    location = owner.board.moveIndex((byte) 6, row, column);

                    if (location > -1) {
                        reachable.setBit(location);
                    }
                }

                // Each pair of cells is compared once, from the cell listed earlier.
                search += 2;
            }

            cursor += 2;
        }
    }

    /**
     * Clears all set bits and byte locations.
     */
    void reset() {

        // buildCells appends without clearing and collectLinks only sets bits, so running without
        // reset would list cells twice and keep link bits from an earlier board state.
        cells.clear();
        seen.clear();
        reachable.clear();
        frontier.clear();
        trail.clear();
        deadEnds.clear();
        index = 0;
        route.clear();
    }

    /**
     * Depth-first walk from the given cell towards the current
     * board position, recording the moves in the owner's path.
     *
     * @param tRow starting row location
     * @param tCol starting column location
     * @return true if the current board position was reached
     */
    boolean explore(byte tRow, byte tCol) {

        LinerBoard myBoard = owner.board;
        BitArray reachable = this.reachable;
        ByteStack trail = this.trail;
        BitArray seen = this.seen;
        ByteStack path = owner.path;
        ByteStack stop = this.deadEnds;
        // A step onto a cell in the board's upper pairs, in its lower pairs or in deadEnds is
        // never taken.
        byte[] blockedIgnore = myBoard.getUpperPairs();
        byte[] goalIgnore = myBoard.getLowerPairs();
        byte row = tRow;
        byte col = tCol;
        byte endRow = myBoard.getRow();
        byte endCol = myBoard.getCol();
        boolean finished;
        int location;

        // The start cell goes on the trail without a move, so while walking the trail always holds
        // one more pair than the path holds moves.
        trail.addPair(row, col);

        // Each pass looks at the cell on top of the trail and does one of three things: it steps
        // to a neighbour, rejects a single link, or backtracks.
        do {

            location = myBoard.cellIndex(row, col);
            // Breaking out of this block ends the pass, so only one direction is acted on per
            // pass.
            seek:
            {

                // The first step tried is to row - 1, column - 1, and its link bit is read through
                // cellIndex.
                if (reachable.getBit(location)) {

                    if (!seen.getBit(location)) {

                        // The link is marked seen before the target checks, so a rejected target
                        // still uses up the link and the next pass moves on to a later direction
                        // instead of retrying it.
                        seen.setBit(location);

                        tRow = (byte) (row - 1);
                        tCol = (byte) (col - 1);

                        if (PairArrays.containsPair(tRow, tCol, stop)) {
                            break seek;
                        }

                        if (PairArrays.containsPair(tRow, tCol, blockedIgnore)) {
                            break seek;
                        }

                        if (PairArrays.containsPair(tRow, tCol, goalIgnore)) {
                            break seek;
                        }

                        trail.addPair(tRow, tCol);

                        // Each pushed code is the step back from the new cell to the cell it left.
                        // Here the walk moved by -1, -1, and code 3 adds one to row and column in
                        // the searchers' pickMove offsets. RouteSearcher pops the newest code
                        // first, so the moves replay from the current position back towards the
                        // start.
                        path.add((byte) 3);

                        break seek;
                    }
                }

                location = myBoard.neighborIndex((byte) 0, row, col);

                if (reachable.getBit(location)) {

                    if (!seen.getBit(location)) {

                        seen.setBit(location);

                        tRow = (byte) (row - 1);

                        if (PairArrays.containsPair(tRow, col, stop)) {
                            break seek;
                        }

                        if (PairArrays.containsPair(tRow, col, blockedIgnore)) {
                            break seek;
                        }

                        if (PairArrays.containsPair(tRow, col, goalIgnore)) {
                            break seek;
                        }

                        trail.addPair(tRow, col);

                        path.add((byte) 4);

                        break seek;
                    }
                }

                location = myBoard.neighborIndex((byte) 1, row, col);

                if (reachable.getBit(location)) {

                    if (!seen.getBit(location)) {

                        seen.setBit(location);

                        tRow = (byte) (row - 1);
                        tCol = (byte) (col + 1);

                        if (PairArrays.containsPair(tRow, tCol, stop)) {
                            break seek;
                        }

                        if (PairArrays.containsPair(tRow, tCol, blockedIgnore)) {
                            break seek;
                        }

                        if (PairArrays.containsPair(tRow, tCol, goalIgnore)) {
                            break seek;
                        }

                        trail.addPair(tRow, tCol);

                        path.add((byte) 5);

                        break seek;
                    }
                }

                // The step to column - 1 reads its link bit through baseIndex.
                location = myBoard.baseIndex(row, col);

                if (reachable.getBit(location)) {

                    if (!seen.getBit(location)) {

                        seen.setBit(location);

                        tCol = (byte) (col - 1);

                        if (PairArrays.containsPair(row, tCol, stop)) {
                            break seek;
                        }

                        if (PairArrays.containsPair(row, tCol, blockedIgnore)) {
                            break seek;
                        }

                        if (PairArrays.containsPair(row, tCol, goalIgnore)) {
                            break seek;
                        }

                        trail.addPair(row, tCol);

                        path.add((byte) 2);

                        break seek;
                    }
                }

                location = myBoard.neighborIndex((byte) 2, row, col);

                if (reachable.getBit(location)) {

                    if (!seen.getBit(location)) {

                        seen.setBit(location);

                        tCol = (byte) (col + 1);

                        if (PairArrays.containsPair(row, tCol, stop)) {
                            break seek;
                        }

                        if (PairArrays.containsPair(row, tCol, blockedIgnore)) {
                            break seek;
                        }

                        if (PairArrays.containsPair(row, tCol, goalIgnore)) {
                            break seek;
                        }

                        trail.addPair(row, tCol);

                        path.add((byte) 6);

                        break seek;
                    }
                }

                location = myBoard.neighborIndex((byte) 5, row, col);

                if (reachable.getBit(location)) {

                    if (!seen.getBit(location)) {

                        seen.setBit(location);

                        tRow = (byte) (row + 1);
                        tCol = (byte) (col - 1);

                        if (PairArrays.containsPair(tRow, tCol, stop)) {
                            break seek;
                        }

                        if (PairArrays.containsPair(tRow, tCol, blockedIgnore)) {
                            break seek;
                        }

                        if (PairArrays.containsPair(tRow, tCol, goalIgnore)) {
                            break seek;
                        }

                        trail.addPair(tRow, tCol);

                        path.add((byte) 1);

                        break seek;
                    }
                }

                location = myBoard.neighborIndex((byte) 4, row, col);

                if (reachable.getBit(location)) {

                    if (!seen.getBit(location)) {

                        seen.setBit(location);

                        tRow = (byte) (row + 1);

                        if (PairArrays.containsPair(tRow, col, stop)) {
                            break seek;
                        }

                        if (PairArrays.containsPair(tRow, col, blockedIgnore)) {
                            break seek;
                        }

                        if (PairArrays.containsPair(tRow, col, goalIgnore)) {
                            break seek;
                        }

                        trail.addPair(tRow, col);

                        path.add((byte) 0);

                        break seek;
                    }
                }

                location = myBoard.neighborIndex((byte) 3, row, col);

                if (reachable.getBit(location)) {

                    if (!seen.getBit(location)) {

                        seen.setBit(location);

                        tRow = (byte) (row + 1);
                        tCol = (byte) (col + 1);

                        if (PairArrays.containsPair(tRow, tCol, stop)) {
                            break seek;
                        }

                        if (PairArrays.containsPair(tRow, tCol, blockedIgnore)) {
                            break seek;
                        }

                        if (PairArrays.containsPair(tRow, tCol, goalIgnore)) {
                            break seek;
                        }

                        trail.addPair(tRow, tCol);

                        path.add((byte) 7);

                        break seek;
                    }
                }

                // Reached only when no link from this cell is both set and unseen, so the cell is
                // recorded as a dead end and the walk retreats one cell.
                stop.addPair(row, col);

                // When the start cell itself is removed, the path is already empty, and the guard
                // keeps pop off an empty stack.
                if (!path.isEmpty()) {
                    path.pop();
                }
                // Two pops drop the column and the row of the top pair.
                trail.pop();
                trail.pop();
            }

            // peekBelow gives the row and peek gives the column, because pairs are pushed row
            // first. When the trail has just emptied, row and col keep the removed start cell and
            // the loop ends on the empty trail.
            if(!trail.isEmpty()) {
                row = trail.peekBelow();
                col = trail.peek();
            }

            // An interrupt from RouteSearcher's timeout is only seen between passes, and it leaves
            // a partial path for run to discard.
            finished = (row == endRow) && (col == endCol);
        }
        while (!Thread.currentThread().isInterrupted() && !finished && !trail.isEmpty());

        return (row == endRow) && (col == endCol);
    }

    /**
     * Finds the next search route from the known paths.
     *
     * @param paths list of all board paths
     * @return next route
     */
    abstract byte[] nextRoute(byte[] paths);

    /**
     * Rebuilds the internal cell byte array
     */
    void buildCells() {

        // The scan covers rows rowLimit - 2 down to 1 and columns colLimit - 2 down to 1, so row
        // 0, column 0 and the last row and column are never listed; with a row limit of 10, rows 8
        // to 1 are scanned.
        int row = (byte) (owner.board.getRowLimit() - 2);
        int col = (byte) (owner.board.getColLimit() - 2);

        ByteStack cellStack = this.cells;
        LinerBoard myBoard = owner.board;

        if (myBoard instanceof GoalBoard) {

            GoalBoard goal = (GoalBoard) myBoard;

            // Cells are listed by descending row and then descending column, the order that
            // collectLinks' early break depends on.
            while (row > 0) {

                int cell = col;

                while (cell > 0) {
                    byte shape = myBoard.countNeighbours((byte) row, (byte) cell);

                    // A cell qualifies when countNeighbours gives 1 to 6, or exactly 7 for a cell
                    // in the lower pairs.
                    if (        ((shape < 7) && (shape > 0))
                            ||
                               ( (shape == 7) &&
                                  (PairArrays.containsPair((byte) row, (byte) cell, myBoard.getLowerPairs()))
                               )
                        ) {

                        cellStack.addPair((byte) row, (byte) cell);
                    }
                    else if(goal.isBlocked((byte) row, (byte) cell)) {
                        cellStack.addPair((byte) row, (byte) cell);
                    }

                    cell--;
                }
                row--;
            }
        }
        else {
            while (row > 0) {

                int cell = col;

                while (cell > 0) {
                    byte shape = myBoard.countNeighbours((byte) row, (byte) cell);

                    if (        ((shape < 7) && (shape > 0))
                            ||
                               ( (shape == 7) &&
                                 (PairArrays.containsPair((byte) row, (byte) cell, myBoard.getLowerPairs()))
                               )
                        ) {

                        cellStack.addPair((byte) row, (byte) cell);
                    }
                    cell--;
                }
                row--;
            }
        }
    }

    /**
     * Searches the internal board instance for connected
     * links and paths that can be reached from a given
     * location.
     */
    @Override
    public final void run() {

        LinerBoard myBoard = owner.board;
        byte[] starts;
        byte[] start;
        byte row;
        byte column;

        // The order matters here: collectLinks reads the cells that buildCells lists, and
        // expandFrontier follows the bits that collectLinks sets.
        buildCells();
        collectLinks();
        row = myBoard.getRow();
        column = myBoard.getCol();
        // route ends up holding the current position and every cell reached from it, so it holds
        // at least one pair.
        expandFrontier(row, column);
        starts = route.toArray();
        // The array is sorted once, and nextRoute works on this same array for every later start;
        // ScoredTask removes pairs from it in place.
        PairArrays.sortPairs(starts, 0, starts.length - 2);

        while (!Thread.currentThread().isInterrupted()) {

            // Take the next route start
            start = nextRoute(starts);

            // A null start ends the run, which each subclass returns once its starts run out or a
            // start's row is not greater than the current row.
            if (start == null) {
                return;
            }

            row = start[0];
            column = start[1];

            index = 0;
            // seen is cleared for each start because explore uses links up by marking them.
            // deadEnds is kept, so cells found dead for one start are skipped for the later ones
            // too.
            seen.clear();
            // Emptying the path lets explore's rule of one move per trail step start from zero.
            owner.path.clear();

            // found connected route
            if (explore(row, column)) {
                // On success the path stays in place for RouteSearcher.nextMove to pop.
                return;
            }

            try {
                // If the thread was interrupted, sleep throws at once, so an interrupt surfaces
                // here between starts.
                Thread.sleep(1);
            }
            catch (InterruptedException e) {
                // Catching InterruptedException clears the thread's flag, so it is set again here.
                // Without that, the loop condition would miss the interrupt and the search would
                // run past the owner's timeout.
                Thread.currentThread().interrupt();
            }
        }

        // Reached only after an interrupt, so a partial path from an interrupted walk is thrown
        // away.
        owner.path.clear();
    }
}
