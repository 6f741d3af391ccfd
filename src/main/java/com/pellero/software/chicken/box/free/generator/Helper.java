/*
 * Generator helpers: random integers, working copies of a level's boxes, and every box-to-target
 * assignment.
 */
package com.pellero.software.chicken.box.free.generator;

import java.util.ArrayList;

public class Helper {
	public static int randomInt(int min, int max) {
		// Returns min to max - 1: randomInt(-2, 5) gives -2 to 4; floor keeps negatives from
		// rounding toward zero.
		return (int)Math.floor(Math.random() * (max - min) + min);
	}
	
	public static ArrayList<Box> copyBoxes(Level level, boolean used) {
		ArrayList<Box> queue = new ArrayList<>();
		
		for (int i = 0; i < level.boxes.size(); i++) {
			Box box = level.boxes.get(i);
			// Copies start unplaced and move without touching level.boxes; each box cell is marked
			// occupied.
			queue.add(new Box(box.x, box.y, box.solveTarget));
			level.nodes[box.x][box.y].occupied = true;
			level.nodes[box.x][box.y].used = used;
		}
		
		return queue;
	}
	
	public static ArrayList<ArrayList<Object[]>> findPermutations(ArrayList<Box> boxes, ArrayList<Target> targets) {
		ArrayList<ArrayList<Object[]>> ret = new ArrayList<>();
		perm(boxes, targets, new ArrayList<>(), ret);
		return ret;
	}
	
	public static void perm(ArrayList<Box> boxes, ArrayList<Target> targets, ArrayList<Object[]> current, ArrayList<ArrayList<Object[]>> ret) {
		for (int i = 0; i < targets.size(); i++) {
			ArrayList<Object[]> cur = new ArrayList<>(current);
			// Pairs box 0 with target i, then recurses on the rest; two boxes and two targets give
			// two lists.
			cur.add(new Object[]{boxes.get(0), targets.get(i)});
			if (boxes.size() > 1) {
				ArrayList<Box> remBoxes = new ArrayList<>(boxes);
				remBoxes.remove(0);
				ArrayList<Target> remTargets = new ArrayList<>(targets);
				remTargets.remove(i);
				perm(remBoxes, remTargets, cur, ret);
			} else {
				ret.add(cur);
			}
		}
	}
}
