/*
 * Shared path-search cost weights; Generator temporarily overwrites pathCost and playerPathCost
 * during optimization, then restores them.
 */
package com.pellero.software.chicken.box.free.generator;

public class Defaults {
    public static float wallCost = 100;
    public static float boxCost = 10000;

    public static float pathCost = 1;
    public static float optPathCost = 4;

    public static float playerPathCost = -1;
    public static float optPlayerCost = 4;
}
