/*
 * Builds a generator grid in which every cell starts as a wall, then opens random interior cells
 * for targets, boxes and the player, drawing each from a shrinking pool so no two share a cell.
 * The grid, box and target lists, player position and trash flag are the state Generator reads and
 * changes while it carves paths.
 */
package com.pellero.software.chicken.box.free.generator;

import java.util.ArrayList;

public class Level {
    public Node[][] nodes;
    public int xSize, ySize;
    public ArrayList<Box> boxes;
    public int playerX, playerY;
    public int playerStartX, playerStartY;
    public ArrayList<Target> targets;

    public ArrayList<Box> ghostboxes;
    /**
     * Cells still free to hand out; randomSpot removes each cell it draws.
     */
    public ArrayList<Node> allowedSpots;

    public int solveCounter;

    public boolean trash;

    public Level(int xSize, int ySize, int solveCounter) {
        this.xSize = xSize;
        this.ySize = ySize;
        this.targets = new ArrayList<>();
        this.boxes = new ArrayList<>();
        this.ghostboxes = new ArrayList<>();

        this.solveCounter = solveCounter;

        trash = false;

        // Create the nodes
        nodes = new Node[this.xSize][this.ySize];
        for (int x = 0; x < this.xSize; x++) {
            for (int y = 0; y < this.ySize; y++) {
                nodes[x][y] = new Node(x, y);
            }
        }

        // Create list of allowed positions
        defineAllowedSpots();

        // place the objects
        placeObjects(solveCounter);
    }

    public void defineAllowedSpots() {
        allowedSpots = new ArrayList<>();

        // Keeps a two-cell border, so blockaded can read x±1 and y±1 without leaving the grid; a
        // 7x7 grid gives 9 spots.
        for (int x = 2; x < (xSize - 2); x++) {
            for (int y = 2; y < (ySize - 2); y++) {
                allowedSpots.add(nodes[x][y]);
            }
        }
    }

    public void placeObjects(int number) {

        // Place targets
        for (int t = 0; t < number; t++) {
            int[] spot = randomSpot();
            if (spot != null) {
                targets.add(new Target(spot[0], spot[1]));
            }
        }

        // Place boxes
        for (int b = 0; b < number; b++) {
            int[] spot = randomSpot();
            if ( spot != null ) {
                // Box b is assigned target b, so boxes and targets are paired by index.
                boxes.add(new Box(spot[0], spot[1], targets.get(b)));
                nodes[spot[0]][spot[1]].hasBox = true;
            }
        }

        // Place player
        int[] spot = randomSpot();
        if (spot == null) {
            // No free spot left: use the first target's position
            spot = new int[]{targets.get(0).x, targets.get(0).y};
        }
        setPlayerPos(spot[0], spot[1]);
        // The start position is kept so Generator can put the player back after each simulated
        // solve.
        playerStartX = playerX;
        playerStartY = playerY;
    }

    public int[] randomSpot() {
        if (allowedSpots.size() != 0) {
            int r = Helper.randomInt(0, allowedSpots.size());
            int posx = allowedSpots.get(r).x;
            int posy = allowedSpots.get(r).y;
            allowedSpots.remove(r);
            nodes[posx][posy].wall = false;

            // A rejected cell stays open but has left the pool, so retries draw from a smaller
            // pool and end with null once it is empty.
            if (blockaded(posx, posy)) {
                // Try again
                return randomSpot();
            }
            return new int[]{posx, posy};
        }
        return null;
    }

    public void rip(int number) {
        // Remove walls at random spots
        for (int i = 0; i < number; i++) {
            // A zero or negative count opens nothing; Generator passes -2 to 4.
            if (allowedSpots.size() != 0) {
                randomSpot();
            }
        }
    }

    public void setPlayerPos(int x, int y) {
        playerX = x;
        playerY = y;
    }

    public boolean blockaded(int x, int y) {
        // True if the spot would close a 2x2 square of boxes
        if (nodes[x + 1][y].hasBox) {
            if ((nodes[x + 1][y + 1].hasBox) && (nodes[x][y + 1].hasBox)) {
                return true;
            }
            if ((nodes[x + 1][y - 1].hasBox) && (nodes[x][y - 1].hasBox)) {
                return true;
            }
        }
        if (nodes[x - 1][y].hasBox) {
            if ((nodes[x - 1][y - 1].hasBox) && (nodes[x][y - 1].hasBox)) {
                return true;
            }
            if ((nodes[x - 1][y + 1].hasBox) && (nodes[x][y + 1].hasBox)) {
                return true;
            }
        }

        return false;
    }
}
