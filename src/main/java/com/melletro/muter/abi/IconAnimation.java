package com.melletro.muter.abi;

/** The install animation of the grid: while it plays, the cell of an installing app is dimmed. */
public class IconAnimation {
    private static final IconAnimation INSTANCE = new IconAnimation();
    private boolean playing;

    public static IconAnimation getInstance() {
        return INSTANCE;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
