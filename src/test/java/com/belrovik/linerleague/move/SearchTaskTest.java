package com.belrovik.linerleague.move;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrovik.linerleague.BoardRulesTest;
import com.belrovik.linerleague.R;
import com.belrovik.linerleague.board.LinerBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Cancelling the computer's route search, as RouteSearcher does when its time is up.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTaskTest {

    @Test
    public void anInterruptEndsTheSearchAndDropsItsPath() {
        LinerBoard board = BoardRulesTest.level(R.xml.soc24x40, 1);
        // down four points, one to the right and back up: bounce points below the ball
        for (byte direction : new byte[] { 4, 4, 4, 4, 2, 0, 0, 0 }) {
            board.move(direction);
        }
        SimpleSearcher searcher = new SimpleSearcher(board);
        int[] routes = new int[1];
        SearchTask task = new SimpleTask(searcher) {
            @Override
            byte[] nextRoute(byte[] paths) {
                routes[0]++;
                // the interrupt comes while the first route is explored
                Thread.currentThread().interrupt();
                return super.nextRoute(paths);
            }
        };
        task.reset();
        task.run();
        assertTrue(Thread.interrupted());
        assertEquals(1, routes[0]);
        assertTrue(searcher.path.isEmpty());
    }
}
