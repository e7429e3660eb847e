package com.belrovik.linerleague.board;

/**
 * Template for boards: build takes the subclass's create result, resets it, then runs setup; a
 * null is returned untouched.
 */
public abstract class BoardSource {
    protected abstract LinerBoard create();
    
    public final LinerBoard build() {
        LinerBoard board = create();
        if(board != null) {
            board.reset();
            setup(board);
        }
        return board;
    }
    
    protected abstract void setup(LinerBoard board);
}
