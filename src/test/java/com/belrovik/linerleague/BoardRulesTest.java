/*
 * Checks the board rules on levels built the way the menu builds them: XmlGameBuilder reads the
 * level XML with the current settings, and the speed is then set to the opponent kind. Each test
 * walks the ball with direction bytes and asserts the row, column, phase, turn and undo counters
 * that result. The static level helper is also used by SearchTaskTest. Preferences written in a
 * test must be committed before level() is called, because the builder reads them while it builds
 * the board.
 */
package com.belrovik.linerleague;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.belrovik.linerleague.board.GoalBoard;
import com.belrovik.linerleague.board.LinerBoard;
import com.belrovik.linerleague.board.LinkedRingBoard;
import com.belrovik.linerleague.move.MoveOrdering;
import com.belrovik.linerleague.move.MoveSource;
import com.belrovik.linerleague.move.SafeMoveSource;
import com.belrovik.linerleague.move.ScoredSearcher;
import com.belrovik.linerleague.move.SimpleSearcher;
import com.belrovik.linerleague.move.TableMoveSource;
import com.belrovik.linerleague.util.IndexedBytes;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The board, the rules and the opponents, on levels built the way the menu builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {
    /**
     * Direction bytes for LinerBoard.move and moveIndexFor; only the directions these tests use
     * are named.
     */
    static final byte N = 0, NE = 1, E = 2, S = 4, W = 6, NW = 7;

    /**
     * The Robolectric application, used to reach the default shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** XmlGameBuilder with the current settings, then the kind picked in the menu. */
    public static LinerBoard level(int id, int kind) {
        Application app = RuntimeEnvironment.getApplication();
        LinerBoard board = new XmlGameBuilder(app, app.getResources().getXml(id)).build();
        // The menu position of the opponent item becomes the speed: 0 for a game against the
        // computer and 1 for two players, as LinerMenuActivityTest confirms through getSpeed.
        board.setSpeed((byte) kind);
        return board;
    }

    /**
     * Applies the moves in order and fails on the first one that move refuses, naming its
     * direction in the message.
     */
    private static void walk(LinerBoard board, byte... directions) {
        for (byte direction : directions) {
            assertTrue("move " + direction, board.move(direction));
        }
    }

    @Test
    public void levelsAreReadIntoTheBoardClassOfTheirType() {
        LinerBoard badminton = level(R.xml.bad12x16, 0);
        assertSame(LinerBoard.class, badminton.getClass());
        // 12 columns by 16 rows, and the baseline segment expanded to its 13 points
        assertEquals(13, badminton.getColLimit());
        assertEquals(17, badminton.getRowLimit());
        // 26 is twice the column limit of 13.
        assertEquals(26, badminton.getUpperPairs().length);
        assertSame(GoalBoard.class, level(R.xml.soc10x14, 0).getClass());
        LinerBoard ice = level(R.xml.iho8x16, 0);
        assertSame(LinkedRingBoard.class, ice.getClass());
        assertEquals(4, ice.getKind());
        // lines with their own colour are as opaque as those in the level's linesColor
        for (IndexedBytes line : ice.getLines()) {
            // The top byte of the packed colour is its alpha; the unsigned shift makes 0xff000000
            // yield 255 rather than a negative number.
            assertEquals(0xff, line.getIndex() >>> 24);
        }
    }

    @Test
    public void aMoveDrawsItsEdgeAndPassesTheTurn() {
        LinerBoard board = level(R.xml.soc10x14, 1);
        // Computed before the move, while the ball still stands on (7,5).
        int edge = board.neighborIndex(N, (byte) 7, (byte) 5);
        walk(board, N);
        assertEquals(6, board.getRow());
        assertTrue(board.getUpperGrid().isSet(edge));
        assertFalse(board.isUpper());
        // the edge is drawn once only
        assertEquals(-1, board.moveIndexFor(S));
        assertFalse(board.move(S));
    }

    @Test
    public void landingOnAUsedPointBounces() {
        LinerBoard board = level(R.xml.soc10x14, 1);
        // (6,6) lies on the centre circle
        walk(board, NE);
        // Landing on a point already in use keeps the turn, so isUpper is still true; the
        // following N lands on a fresh point and passes the turn.
        assertTrue(board.isUpper());
        walk(board, N);
        assertFalse(board.isUpper());
    }

    @Test
    public void aGoalScoresAndTheSideThatConcededKicksOff() {
        LinerBoard board = level(R.xml.bas6x12, 1);
        walk(board, N, N, N, N, N, N);
        // Six steps north reach the goal: the phase becomes 1, the lower counter records the
        // point, and play restarts from (6,3) with isUpper false.
        assertEquals(1, board.getPhase());
        assertEquals(1, board.getLowerUndo());
        assertEquals(0, board.getUpperUndo());
        assertEquals(6, board.getRow());
        assertEquals(3, board.getCol());
        assertFalse(board.isUpper());
    }

    @Test
    public void theGoldenGoalEndsTheMatch() {
        // Committed before level() because the builder reads game_type_preference when it creates
        // the board.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("game_type_preference", "golden_goal").commit();
        LinerBoard board = level(R.xml.bas6x12, 1);
        walk(board, N, N, N, N, N, N);
        assertEquals(5, board.getPhase());
        assertEquals(0, board.getRow());
        assertFalse(board.move(S));
    }

    @Test
    public void aSideWithNoMoveLosesThePoint() {
        LinerBoard board = level(R.xml.flb10x20, 1);
        // the rink's cut-off corner (0,0) is closed on every other side
        walk(board, NW, NW, NW, NW, N, N, N, N, N);
        // It is the lower side's turn before the last step; its NW into the closed corner gives
        // phase 4 with the point on the lower counter and the ball back on row 10.
        assertFalse(board.isUpper());
        walk(board, NW);
        assertEquals(4, board.getPhase());
        assertEquals(1, board.getLowerUndo());
        assertEquals(10, board.getRow());
    }

    @Test
    public void undoTakesTheMovesAndThePointBack() {
        LinerBoard board = level(R.xml.bas6x12, 1);
        assertTrue(board.hasRecorder());
        walk(board, N, N, N, N, N, N);
        // The phase is cleared before replay; each replay then takes back a single move, first the
        // scoring step together with its point, and then the step before it.
        board.setPhase((byte) 0);
        board.replay();
        assertEquals(0, board.getLowerUndo());
        assertEquals(1, board.getRow());
        assertTrue(board.isUpper());
        board.replay();
        assertEquals(2, board.getRow());
        assertFalse(board.isUpper());
        assertTrue(board.moveIndexFor(N) > -1);
    }

    @Test
    public void againstTheComputerUndoGoesBackToThePlayersMove() {
        LinerBoard board = level(R.xml.soc10x14, 0);
        walk(board, N, W, W);
        // One replay in this computer game takes back all three moves, back to the kick-off (7,5)
        // with the upper side to move.
        board.replay();
        assertEquals(7, board.getRow());
        assertEquals(5, board.getCol());
        assertTrue(board.isUpper());
    }

    @Test
    public void eachOpponentReturnsAnAllowedMove() {
        LinerBoard board = level(R.xml.soc10x14, 0);
        walk(board, N);
        // All five sources are built over the same board after one step north, and each reply must
        // be a direction that moveIndexFor accepts.
        MoveSource[] sources = { new MoveOrdering(board), new TableMoveSource(board), new SafeMoveSource(board),
                new SimpleSearcher(board), new ScoredSearcher(board) };
        for (MoveSource source : sources) {
            byte move = source.nextMove();
            assertTrue(source.getClass().getSimpleName(), move >= 0 && board.moveIndexFor(move) > -1);
        }
    }

    @Test
    public void aRingGoalCountsOnlyFromItsMouth() {
        LinerBoard behind = level(R.xml.flb10x20, 1);
        // round the upper goal and down onto its back line from behind
        walk(behind, N, N, N, N, N, NW, NW, NW, N, E, E, E, S);
        assertEquals(2, behind.getRow());
        assertEquals(0, behind.getPhase());
        assertEquals(-1, behind.moveIndexFor(S));

        LinerBoard mouth = level(R.xml.flb10x20, 1);
        // Straight up the middle, the eighth step enters the mouth and scores.
        walk(mouth, N, N, N, N, N, N, N, N);
        assertEquals(1, mouth.getPhase());
        assertEquals(1, mouth.getLowerUndo());
    }

    @Test
    public void shortGamesReachAPointOnEveryBoardClass() {
        int[] levels = { R.xml.bad12x16, R.xml.soc10x14, R.xml.iho8x16, R.xml.lcr12x22 };
        // The fixed seed makes the random walk the same on every run.
        Random random = new Random(7);
        for (int id : levels) {
            for (int kind = 0; kind < 2; kind++) {
                LinerBoard board = level(id, kind);
                // The 2000-move cap ends a game that never reaches a point; the assertNotEquals
                // below then fails.
                for (int moves = 0; board.getPhase() == 0 && moves < 2000; moves++) {
                    byte move;
                    // In a computer game the board's own source plays the lower side, while the
                    // random walk plays the upper side and every side in two-player games.
                    if (kind == 0 && !board.isUpper()) {
                        move = board.getSource().nextMove();
                    } else {
                        // Redraws until the direction is allowed; the loop relies on a side with
                        // the phase still 0 having at least one allowed move.
                        do {
                            move = (byte) random.nextInt(8);
                        } while (board.moveIndexFor(move) == -1);
                    }
                    assertTrue(board.move(move));
                }
                assertNotEquals(0, board.getPhase());
            }
        }
    }
}
