package com.pellero.software.chicken.box.free.generator;

import java.util.ArrayList;

public class Generator {
	
	
	/**
	 * rip gets -2..4. A count of zero or less clears nothing. Callers should check level.trash.
	 */
	public static Level makeNewLevel(int x_size, int y_size, int solve_counter) {
		
		Level level = new Level(x_size, y_size, solve_counter);
		
		level.rip(Helper.randomInt(-2, 5));
		
		generatePaths(level);
		
		optimizeLvl(level, 100);
		
		return level;
	}
	
	public static void generatePaths(Level level) {
		
		ArrayList<Box> queue = Helper.copyBoxes(level, false);
		
		int counter = 0;
		
		while (level.solveCounter > 0) {
			// Generate paths
			ArrayList<Object[]> boxPaths = CalculateBoxPaths(level, queue);
			
			// Calculate player cheapest cost
			Object[] returns = CalculatePlayerPaths(level, queue, boxPaths);
			
			ArrayList<Object[]> playerPaths = (ArrayList<Object[]>) returns[0];
			// The index of the box whose player path costs least. Both path lists are parallel
			// to queue.
			int chosenIndex = (int) returns[1];
			
			ArrayList<Node> bestPlayerPath = (ArrayList <Node>) playerPaths.get(chosenIndex)[0];
			ArrayList<Node> bestBoxPath = (ArrayList <Node>) boxPaths.get(chosenIndex)[0];
			
			// Clear the walls along the player path
			for (int i = 0; i < bestPlayerPath.size(); i++) {
				
				// Player paths carve floor. Crossing a cell with a box makes the level unusable.
				bestPlayerPath.get(i).wall = false;
				if (bestPlayerPath.get(i).occupied) {
					level.trash = true;
				}
			}
			
			Box box = queue.get(chosenIndex);
			
			Node p1 = bestBoxPath.get(0);
			// The unit push direction, from the box to the first cell of its path.
			int pushX = p1.x - box.x;
			int pushY = p1.y - box.y;
			
			// pushEnd ends as the index of the last cell in the first straight run. Example: the
			// path turns after two straight cells, so index 1. A fully straight path moves only
			// one step.
			int pushEnd = 1;
			if (bestBoxPath.size() > 1) {
				Node prevNode = p1;
				for (int i = 1; i < bestBoxPath.size(); i++) {
					
					Node currentNode = bestBoxPath.get(i);
					
					if (pushX == (currentNode.x - prevNode.x) && pushY == (currentNode.y - prevNode.y)) {
						pushEnd += 1;
					} else {
						pushEnd -= 1;
						break;
					}
					prevNode = currentNode;
				}
				// The whole path runs in one direction: push a single step only
				if (pushEnd == bestBoxPath.size()) {
					pushEnd = 0;
				}
			} else {
				pushEnd = 0;
			}
			
			for (int i = 0; i <= pushEnd; i++) {
				bestBoxPath.get(i).wall = false;
			}
			
			// Occupancy moves with the box, and the player ends one cell behind it.
			level.nodes[box.x][box.y].occupied = false;
			box.setPosition(bestBoxPath.get(pushEnd).x, bestBoxPath.get(pushEnd).y);
			level.nodes[box.x][box.y].occupied = true;
			level.setPlayerPos(box.x - pushX, box.y - pushY);
			
			if ((box.x == box.solveTarget.x) && (box.y == box.solveTarget.y)) {
				box.placed = true;
				level.solveCounter -= 1;
				// A box on its target leaves the queue and is never pushed again.
				queue.remove(chosenIndex);
			}
			
			counter += 1;
			
			// Gives up after 4000 pushes.
			if (counter > 4000) {
				level.trash = true;
				break;
			}
		}
		
		level.setPlayerPos(level.playerStartX, level.playerStartY);
	}
	
	public static ArrayList<Object[]> CalculateBoxPaths(Level level, ArrayList<Box> boxes) {
		
		ArrayList<Object[]> arr = new ArrayList<>();
		
		for (int i = 0; i < boxes.size(); i++) {
			Box box = boxes.get(i);
			
			// The box's own cell is freed during its search and restored after it.
			level.nodes[box.x][box.y].occupied = false;
			
			PathFinder pathFinder = new PathFinder(level, box.x, box.y, box.solveTarget.x, box.solveTarget.y);
			arr.add(pathFinder.returnPath(true));
			
			level.nodes[box.x][box.y].occupied = true;
		}
		
		return arr;
	}
	
	/**
	 * Returns {paths, index}. Each path is {List<Node>, float cost}. index stays -1 if no cost is
	 * below 1e8.
	 */
	public static Object[] CalculatePlayerPaths(Level level, ArrayList<Box> boxes, ArrayList<Object[]> boxPaths) {
		float cost = 100000000;
		int index = -1;
		
		ArrayList<Object[]> playerPaths = new ArrayList<>();
		
		for (int i = 0; i < boxes.size(); i++) {
			
			// Find where the player must get
			int goalX = boxes.get(i).x;
			int goalY = boxes.get(i).y;
			
			// Example: box at (5,5) whose path starts at (6,5), so the player must reach (4,5).
			Node boxTouch = (Node)((ArrayList) boxPaths.get(i)[0]).get(0);
			
			// The player stands on the side opposite to the push direction
			if (boxTouch.x == (boxes.get(i).x + 1)) {
				goalX -= 1;
			} else if (boxTouch.x == (boxes.get(i).x - 1)) {
				goalX += 1;
			} else if (boxTouch.y == (boxes.get(i).y + 1)) {
				goalY -= 1;
			} else {
				goalY += 1;
			}
			
			PathFinder pathFinder = new PathFinder(level, level.playerX, level.playerY, goalX, goalY);
			playerPaths.add(pathFinder.returnPath(false));
			
			if ((float)playerPaths.get(i)[1] < cost) {
				cost = (float)playerPaths.get(i)[1];
				index = i;
			}
		}
		
		return new Object[]{playerPaths, index};
	}
	
	/**
	 * Runs iters random simulations and keeps the one scoring highest on unused floor minus
	 * crossed walls. It then fills that run's unused cells with walls and opens the crossed walls.
	 */
	public static void optimizeLvl(Level level, int iters) {
		
		ArrayList<Node> best = new ArrayList<>(); // Walls the player used and will be cleared as a result
		ArrayList<Node> best_single = new ArrayList<>(); // Free cells that were never used and will be turned into walls
		
		level.playerX = level.playerStartX;
		level.playerY = level.playerStartY;
		
		float prev_playerPathCost = Defaults.playerPathCost;
		
		Defaults.playerPathCost = Defaults.optPlayerCost;
		
		// Targets count as used, so the first run never turns them into walls.
		for (int i = 0; i < level.targets.size(); i++) {
			level.nodes[level.targets.get(i).x][level.targets.get(i).y].occupied = false;
			level.nodes[level.targets.get(i).x][level.targets.get(i).y].used = true;
		}
		
		int counter_main = 0;
		for (int iter = 0; iter < iters; iter++) {
			
			ArrayList<Box> queue = Helper.copyBoxes(level, true);
			
			// Simulate the solution (as in generatePaths)
			
			int length = queue.size();
			
			ArrayList<Node> visitedNodes = new ArrayList<>();
			int error = 0;
			
			while (length > 0) {
				// Generate paths
				
				float prev_pathCost = Defaults.pathCost;
				// Random box path cost -2..3, restored before the player search.
				Defaults.pathCost = Helper.randomInt(-2, (int) Defaults.optPathCost); // Modify path cost for some more variance
				
				ArrayList<Object[]> boxPaths = CalculateBoxPaths(level, queue);
				
				Defaults.pathCost = prev_pathCost;
				
				// Calculate player cheapest cost
				Object[] returns = CalculatePlayerPaths(level, queue, boxPaths);
				
				ArrayList<Object[]> playerPaths = (ArrayList<Object[]>) returns[0];
				
				// A random box instead of the cheapest, for variety between runs.
				int chosenIndex = Helper.randomInt(0, playerPaths.size());
				
				ArrayList<Node> bestPlayerPath = (ArrayList <Node>) playerPaths.get(chosenIndex)[0];
				ArrayList<Node> bestBoxPath = (ArrayList <Node>) boxPaths.get(chosenIndex)[0];
				
				// Mark the player path as used and remember the walls on it
				for (int i = 0; i < bestPlayerPath.size(); i++) {
					bestPlayerPath.get(i).used = true;
					if (bestPlayerPath.get(i).wall) {
						visitedNodes.add(bestPlayerPath.get(i));
					}
				}
				
				Box box = queue.get(chosenIndex);
				
				Node p1 = bestBoxPath.get(0);
				int pushX = p1.x - box.x;
				int pushY = p1.y - box.y;
				
				p1.used = true;
				if (p1.wall) {
					visitedNodes.add(p1);
				}
				
				level.nodes[box.x][box.y].occupied = false;
				box.setPosition(p1.x, p1.y);
				level.nodes[box.x][box.y].occupied = true;
				level.setPlayerPos(box.x - pushX, box.y - pushY);
			
				if ((box.x == box.solveTarget.x) && (box.y == box.solveTarget.y)) {
					box.placed = true;
					length -= 1;
					queue.remove(chosenIndex);
				}
				
				counter_main += 1;
			
				// counter_main is never reset, so this limit covers all iterations together.
				if (counter_main > 10000) {
					error = 1;
					break;
				}
			}
			
			// Done simulation
			
			level.setPlayerPos(level.playerStartX, level.playerStartY);
			
			level.nodes[level.playerX][level.playerY].used = true;
			
			ArrayList<Node> single = new ArrayList<>();
			
			for (int i = 0; i < level.nodes.length; i++) {
				for (int j = 0; j < level.nodes[0].length; j++) {
					if (!level.nodes[i][j].wall) {
						if (!level.nodes[i][j].used) {
							single.add(level.nodes[i][j]);
						}
					}
					// Clears the flags so the next run starts fresh.
					level.nodes[i][j].used = false;
					level.nodes[i][j].occupied = false;
				}
			}
			
			if (error == 0) { // Set lvl
				// Example: 12 unused cells and 3 crossed walls score 9. A run must beat the best
				// score, which starts at 0.
				if ((single.size() - visitedNodes.size()) > (best_single.size() - best.size())) { // Prefer many unused cells to fill and few walls to clear
					
					best = visitedNodes;
					best_single = single;
				}
			}
		}

		
		for (int i = 0; i < best_single.size(); i++) {
			best_single.get(i).wall = true;
		}
		for (int i = 0; i < best.size(); i++) {
			best.get(i).wall = false;
		}
		
		Defaults.playerPathCost = prev_playerPathCost;
	}
	
	/**
	 * Runs optimizeLvl once for every box-to-target assignment. Wall changes add up across
	 * assignments, and the original box list is put back at the end.
	 */
	public static void optimizeLvl2(Level level, int iters) {
		
		ArrayList<ArrayList<Object[]>> permutations = Helper.findPermutations(level.boxes, level.targets);
		
		ArrayList<Box> prev_boxes = Helper.copyBoxes(level, false);
		
		for (int i = 0; i < permutations.size(); i++) {
			
			ArrayList<Object[]> perm = permutations.get(i);
			
			for (int j = 0; j < perm.size(); j++) {
				Box old_box = (Box)perm.get(j)[0];
				Target target = (Target)perm.get(j)[1];
				
				level.boxes.set(j, new Box(old_box.x, old_box.y, target));
			}
			
			optimizeLvl(level, iters);
		}
		level.boxes = prev_boxes;
	}
}
