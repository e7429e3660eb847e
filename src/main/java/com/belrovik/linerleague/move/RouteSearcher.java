package com.belrovik.linerleague.move;

import com.belrovik.linerleague.board.LinerBoard;
import com.belrovik.linerleague.board.LinkedRingBoard;
import com.belrovik.linerleague.util.ByteStack;

import java.io.Serializable;

/**
 * <p/>
 * Strategy that searches a route on a separate thread and
 * then follows the found path move by move.  When no path
 * is known, a fallback move is picked instead.
 * <p/>
 */
public abstract class RouteSearcher extends MoveSource implements Serializable {

    /**
     * Strategy search task
     */
    SearchTask task;

    /**
     * Calculated route path
     */
    ByteStack path = new ByteStack();

    /**
     * Instantiates a new RouteSearcher.
     *
     * @param owner owning board
     */
    public RouteSearcher(LinerBoard owner) {
        super(owner);
    }

    /**
     * Determines the next move from the searched path.
     *
     * @return next move location
     */
    @Override
    public final byte nextMove() {

        // The search task fills this same stack, so reading it through a local still sees the
        // moves it adds.
        ByteStack path = this.path;
        byte move;

        // An empty path means no route is being followed, so a new search is started before a move
        // is chosen.
        if (path.isEmpty()) {
            search(board);
        }

        // The search can still leave the path empty when it times out, is skipped on a blocked
        // ring position or finds no route.
        if (path.isEmpty()) {
            move = pickMove();
        }
        else {
            move = path.pop();

            // A negative moveIndexFor marks the popped move as illegal; every remaining move was
            // planned from that step, so the whole path is dropped.
            if (board.moveIndexFor(move) < 0) {
                path.clear();
                move = pickMove();
            }
        }

        return move;
    }

    /**
     * Runs the search task on its own thread, bounded by a timeout.
     * On ring boards the search is skipped when the current
     * position is reported as blocked.
     *
     * @param myBoard current board
     */
    final void search(LinerBoard myBoard) {

        byte row = myBoard.getRow();
        byte column = myBoard.getCol();
        Thread moveSearch;
        int skip = 0;

        if ((myBoard instanceof LinkedRingBoard)) {

            if (myBoard.hasPair(row, column, false)) {
                skip = 1;
            }
            else {
                task = newTask();
                task.reset();
            }
        }
        else {
            task = newTask();
            task.reset();
        }

        // skip stays 0 unless a ring board reports the current cell as blocked; then no search runs
        // and the path stays empty.
        if (skip == 0) {
            // Run the search thread for
            // a maximum timeout of 550 ms
            moveSearch = new Thread(task, "Route Searcher");

            try {
                moveSearch.start();
                moveSearch.join(550);
            }
            catch (InterruptedException e) {
                path.clear();   //exit condition
            }

            // The task writes into path directly, so the search thread is interrupted and waited
            // for before the partial path is cleared.
            if (moveSearch.isAlive()) {
                moveSearch.interrupt();

                while (moveSearch.isAlive()) {
                    try {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException ignore) {
                        //ignore by design
                    }
                }

                path.clear();   //exit condition
            }
        }
    }

    /**
     * Resets all buffers and the search task.
     */
    @Override
    public void reset() {

        path.clear();
        // newTask returns the cached task, creating it on first use in the shown subclasses.
        newTask().reset();
    }

    /**
     * Picks a move when no searched path is available.
     *
     * @return chosen move
     */
    abstract byte pickMove();

    /**
     * New specialized route searcher task
     * @return new route task.
     */
    abstract SearchTask newTask();
}
