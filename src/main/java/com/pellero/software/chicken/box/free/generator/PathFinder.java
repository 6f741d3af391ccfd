package com.pellero.software.chicken.box.free.generator;

import java.util.ArrayList;

/**
 * A* search over the level's nodes with four neighbours. Walls and occupied cells are not
 * blocked, only expensive (see Defaults). Each node is closed once, so the search ends even when
 * optimizeLvl makes the floor cost negative.
 */
public class PathFinder {
	
	private Level level;
	private int startX, startY, goalX, goalY;
	
	public PathFinder(Level level, int startX, int startY, int goalX, int goalY) {
		this.level = level;
		this.startX = startX;
		this.startY = startY;
		this.goalX = goalX;
		this.goalY = goalY;
	}
	
	/**
	 * Returns {ArrayList<Node> path, Float cost}: the cells after the start up to the goal, in
	 * walking order. A box search never enters the outer ring, so the cell behind a box stays on
	 * the grid.
	 */
	public Object[] returnPath(boolean box) {
		// Clear what an earlier search left behind
		for (int x = 0; x < level.xSize; x++) {
			for (int y = 0; y < level.ySize; y++) {
				Node n = level.nodes[x][y];
				n.closed = false;
				n.checked = false;
				n.cost = 0;
				n.f = 0;
				n.parent = null;
			}
		}
		
		Node start = level.nodes[startX][startY];
		Node goal = level.nodes[goalX][goalY];
		
		ArrayList<Node> open = new ArrayList<>();
		start.checked = true;
		start.f = heuristic(start);
		open.add(start);
		
		int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
		
		while (!open.isEmpty()) {
			Node current = open.get(0);
			for (Node n : open) {
				if (n.f < current.f) {
					current = n;
				}
			}
			if (current == goal) {
				break;
			}
			open.remove(current);
			current.closed = true;
			
			for (int[] d : dirs) {
				int x = current.x + d[0];
				int y = current.y + d[1];
				if (x < 0 || y < 0 || x >= level.xSize || y >= level.ySize) {
					continue;
				}
				if (box && (x == 0 || y == 0 || x == level.xSize - 1 || y == level.ySize - 1)) {
					continue;
				}
				Node next = level.nodes[x][y];
				if (next.closed) {
					continue;
				}
				
				float cost = current.cost + stepCost(next, box);
				if (!next.checked || cost < next.cost) {
					next.cost = cost;
					next.f = cost + heuristic(next);
					next.parent = current;
					if (!next.checked) {
						next.checked = true;
						open.add(next);
					}
				}
			}
		}
		
		ArrayList<Node> path = new ArrayList<>();
		for (Node n = goal; n != start; n = n.parent) {
			path.add(0, n);
		}
		
		return new Object[]{path, goal.cost};
	}
	
	private float stepCost(Node node, boolean box) {
		if (node.wall) {
			return Defaults.wallCost;
		}
		if (node.occupied) {
			return Defaults.boxCost;
		}
		return box ? Defaults.pathCost : Defaults.playerPathCost;
	}
	
	private float heuristic(Node node) {
		return Math.abs(goalX - node.x) + Math.abs(goalY - node.y);
	}
}
