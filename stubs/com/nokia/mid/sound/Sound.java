// Stand-in for the Nokia Sound API's Sound, which no registry serves. The speaker is a device, and
// nothing is heard: a sound keeps whether it is playing and tells its listener each play and stop.
// The tone format is not decoded.
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;
    private static final int PLAYING = 0;
    private static final int STOPPED = 1;

    private int state = STOPPED;
    private SoundListener listener;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public Sound(int freq, long duration) {
    }

    public void init(byte[] data, int type) {
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    public void setGain(int gain) {
    }

    /**
     * Ignores loops, which a Nokia phone plays that many times.
     */
    public void play(int loops) {
        setState(PLAYING);
    }

    public void stop() {
        setState(STOPPED);
    }

    private void setState(int state) {
        this.state = state;
        if (listener != null)
            listener.soundStateChanged(this, state);
    }
}
