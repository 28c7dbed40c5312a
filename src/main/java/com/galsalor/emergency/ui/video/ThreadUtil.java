/*
 * Hands out increasing numbers, starting at 1, from one shared atomic counter.
 */
package com.galsalor.emergency.ui.video;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 视频线程编号
 */
public class ThreadUtil {
    private static final AtomicInteger threadId = new AtomicInteger();

    public static int getNextThreadId() {
        return threadId.incrementAndGet();
    }
}
