/*
 * Holds one touch pointer's id and its X and Y position as integers.
 */
package com.pellero.software.chicken.box.free.engine;

public class TouchPointer {
    public int id;
    public int X;
    public int Y;

    public TouchPointer(int id, int X, int Y) {
        this.id = id;
        this.X = X;
        this.Y = Y;
    }
}
