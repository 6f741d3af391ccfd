package com.pellero.software.chicken.box.free.generator;

public class Node {
	
	public int x, y;
	
	/**
	 * hasBox is set only at initial placement. occupied follows box moves during simulation.
	 */
	public boolean closed, checked, wall, hasBox, occupied, used; // initially occupied is false for all nodes
	
	/**
	 * Path search scores.
	 */
	public float cost, f; // path search scores
	
	public Node parent;
	
	public Node(int x, int y) {
		this.x = x;
		this.y = y;
		
		this.f = 0;
		this.cost = 0;
		this.closed = false;
		this.checked = false;
		
		this.wall = true; // it's always initially a wall, until we make it not a wall
		this.occupied = false;
		
		this.parent = null;
		
		this.hasBox = false;
		
		this.used = false; // a cell is used if it was visited while simulating the solution
	}
}
