package com.eldalix.ttm.backend.common.video.motiondetection;

/**
 * A pair of integer coordinates.
 */
public class Point {

    public final int x;

    public final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
