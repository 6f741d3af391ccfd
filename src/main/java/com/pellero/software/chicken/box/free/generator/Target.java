package com.pellero.software.chicken.box.free.generator;

/**
 * A target cell (a nest) on the generator grid.
 */
public class Target {

    public int x, y;

    public Target(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
