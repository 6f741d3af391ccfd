/*
 * A movable box on the generator grid: its cell, the target it must reach, and whether it got
 * there.
 */
package com.pellero.software.chicken.box.free.generator;

public class Box {

    public int x, y;
    public boolean placed;
    public Target solveTarget;

    public Box(int x, int y, Target target) {
        this.x = x;
        this.y = y;
        placed = false;
        this.solveTarget = target;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
