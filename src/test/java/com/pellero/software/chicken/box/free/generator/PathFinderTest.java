/*
 * Runs PathFinder on open 12 x 10 grids and reads the {path, cost} array it returns through the
 * path and cost helpers. Tests set wall and occupied flags on nodes directly and change Defaults
 * costs, which are static and outlive a test, so restoreCosts resets the floor costs after each
 * one.
 */
package com.pellero.software.chicken.box.free.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;

public class PathFinderTest {

    @After
    public void restoreCosts() {
        // Costs the next test relies on: three floor steps give 3 for a box search and -3 for a
        // player search.
        Defaults.pathCost = 1;
        Defaults.playerPathCost = -1;
    }

    /** A 12 x 10 level with no objects, every cell set to the given wall flag. */
    private Level level(boolean wall) {
        Level level = new Level(12, 10, 0);
        for (Node[] column : level.nodes) for (Node n : column) n.wall = wall;
        return level;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Node> path(Object[] result) {
        return (ArrayList<Node>) result[0];
    }

    private float cost(Object[] result) {
        return (float) result[1];
    }

    @Test
    public void pathRunsFromAfterTheStartToTheGoalInSteps() {
        Level level = level(false);
        ArrayList<Node> path = path(new PathFinder(level, 2, 2, 7, 5).returnPath(true));

        // From (2, 2) to (7, 5) takes 5 + 3 = 8 unit steps, the start cell not included.
        assertEquals(8, path.size());
        int x = 2, y = 2;
        for (Node n : path) {
            assertEquals(1, Math.abs(n.x - x) + Math.abs(n.y - y));
            x = n.x;
            y = n.y;
        }
        assertEquals(7, x);
        assertEquals(5, y);

        // Start equals goal: the search stops on the first node, so the path is empty and the cost
        // is the 0 it was reset to.
        Object[] none = new PathFinder(level, 4, 4, 4, 4).returnPath(false);
        assertTrue(path(none).isEmpty());
        assertEquals(0f, cost(none), 0f);
    }

    @Test
    public void stepCostsFollowWallsBoxesAndTheSearchKind() {
        Level level = level(false);
        assertEquals(3f, cost(new PathFinder(level, 2, 2, 5, 2).returnPath(true)), 0f);
        assertEquals(-3f, cost(new PathFinder(level, 2, 2, 5, 2).returnPath(false)), 0f);

        level.nodes[5][2].occupied = true;
        // Two floor steps then the occupied goal: 1 + 1 + boxCost.
        assertEquals(2f + Defaults.boxCost, cost(new PathFinder(level, 2, 2, 5, 2).returnPath(true)), 0f);

        Level walls = level(true);
        // All walls: each of the three steps costs wallCost; the start cell itself adds nothing.
        assertEquals(3 * Defaults.wallCost, cost(new PathFinder(walls, 2, 2, 5, 2).returnPath(true)), 0f);

        // optimizeLvl lowers the floor cost to -2; the search still ends, and again on a used grid
        Defaults.pathCost = -2;
        // A second search on the same nodes must reset them and give the same cost.
        Object[] first = new PathFinder(level, 2, 2, 9, 7).returnPath(true);
        Object[] again = new PathFinder(level, 2, 2, 9, 7).returnPath(true);
        assertEquals(path(first).get(path(first).size() - 1), level.nodes[9][7]);
        assertEquals(cost(first), cost(again), 0f);
    }

    @Test
    public void aChickNeverEntersTheOuterRing() {
        // Only the ring is floor: the player walks it, a chick has to cross walls
        Level level = level(true);
        for (int x = 0; x < 12; x++) level.nodes[x][0].wall = level.nodes[x][9].wall = false;
        for (int y = 0; y < 10; y++) level.nodes[0][y].wall = level.nodes[11][y].wall = false;

        boolean ring = false;
        // The player search crosses row 0 at least once, since only the ring is floor.
        for (Node n : path(new PathFinder(level, 1, 1, 10, 1).returnPath(false))) ring |= n.y == 0;
        assertTrue(ring);
        for (Node n : path(new PathFinder(level, 1, 1, 10, 1).returnPath(true))) {
            assertFalse(n.x == 0 || n.y == 0 || n.x == 11 || n.y == 9);
        }
    }
}
