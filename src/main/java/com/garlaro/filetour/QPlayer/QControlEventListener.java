/*
 * Declares the player-control callbacks that a control surface fires for seeking, playback,
 * playlist, orientation and lock actions, so one implementor can handle every control.
 */
package com.garlaro.filetour.QPlayer;

public interface QControlEventListener {
    public void seekPlayer(int per);

    public void callMypage(int Type);
    public void showHelp();
    public void close();
    public void menu();
    public void miniPlayer();
    public void  seekbarTracking(int per);
    public void seekbarTouch();
    public void play();
    public void playlist( boolean state);
    public void pause();
    public void rewind();
    public void fastfoward();
    public void next();
    public void prev();
    public void orien(boolean Toggle);
    public void lock(boolean state);

}
