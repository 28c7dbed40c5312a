/*
 * Thread subclass that only carries an integer id, read back through getTheId.
 */
package com.galsalor.emergency.ui.video;

public class VideoThread extends Thread {
    private int theId;


    public VideoThread(int theId) {
        this.theId = theId;
    }


    public int getTheId() {
        return theId;
    }
}
