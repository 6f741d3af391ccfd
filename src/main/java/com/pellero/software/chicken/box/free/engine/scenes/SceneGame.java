/*
 * Runs one box-pushing puzzle level on a tile grid, from generation through input to solving.
 * MakeNewLevel asks the Generator for levels until one has a closed wall border, then classifies
 * every cell into tileTypes and tileIds (0 free, 1 wall or door, 2 target, 3 and up deco) and
 * builds one sprite per cell. Touch events record a swipe; on release TryMovePlayer picks one
 * axis, and CanMoveHere checks the target cell and pushes a box. A solved level bumps the saved
 * "solved" count and sets showWaitScreen, which Render steps over two frames before generating the
 * next level. The player's pixel position is the only record of its grid cell, and the boxes list
 * holds pixel positions kept index-parallel to level.boxes.
 */
package com.pellero.software.chicken.box.free.engine.scenes;

import android.opengl.GLES20;
import android.view.MotionEvent;

import com.pellero.software.chicken.box.free.engine.Engine;
import com.pellero.software.chicken.box.free.engine.Event;
import com.pellero.software.chicken.box.free.engine.Helper;
import com.pellero.software.chicken.box.free.engine.TextureManager;
import com.pellero.software.chicken.box.free.engine.objects.SO_Button;
import com.pellero.software.chicken.box.free.engine.objects.SO_StaticAnimation;
import com.pellero.software.chicken.box.free.engine.objects.SO_StaticSprite;
import com.pellero.software.chicken.box.free.engine.objects.SceneObject;
import com.pellero.software.chicken.box.free.generator.Box;
import com.pellero.software.chicken.box.free.generator.Generator;
import com.pellero.software.chicken.box.free.generator.Level;
import com.pellero.software.chicken.box.free.generator.Target;

import java.util.ArrayList;

public class SceneGame extends Scene {

	public Level level;

	/**
	 * All three arrays are row-major with index x + y * sizeX, the same layout GetTile reads.
	 */
	private SO_StaticSprite[] tiles;
	private int[] tileIds;
	private int[] tileTypes;

	private int sizeX;
	private int sizeY;

	private int tile_size;
	private int offset;

	private SO_StaticAnimation player;
	private SO_StaticAnimation chick;
	private SO_StaticSprite[] arrows;

	/**
	 * Touch coordinates in pixels for the current swipe; MakeNewLevel also seeds startX/currX and
	 * startY/currY with the player's start cell.
	 */
	private int startX, startY, currX, currY, endX, endY;

	/**
	 * Pixel positions of the boxes, one per entry of level.boxes at the same index, so CanMoveHere
	 * must move both together.
	 */
	private ArrayList<int[]> boxes;
	private long elapsedTime = 0;
	private boolean showArrow = false;
	/**
	 * 0 means no wait screen, 1 means a new level was requested, 2 means the wait image has been
	 * drawn once and Render generates the level on the next frame.
	 */
	private int showWaitScreen = 0;
	private SO_StaticSprite wait_img;
	/**
	 * Passed to the generator and used as the number of nest icons; the buttons keep it between 3
	 * and 6.
	 */
	private int difficulty = 3;

	private int[] texIDs;

	public SceneGame(Engine usedEngine, String filename){

		boxes = new ArrayList<>();
		engine = usedEngine;
		type = SceneType.Game;
		objects = new ArrayList<>();

		settings = Helper.ExtractSettings(engine.contentMan, filename);
		additions = Helper.ExtractAdditions(engine.contentMan, filename);

		// Must run before any FindObjectByName call, because it fills objects from the scene
		// file's additions.
		LoadAdditions();

		//Extract special settings for this type here
		String[] bgColor = settings.get("clearcolor").split(";");
		// "clearcolor" is expected as three integers separated by semicolons, red;green;blue in
		// 0..255.
		clear_r = Integer.parseInt(bgColor[0]);
		clear_g = Integer.parseInt(bgColor[1]);
		clear_b = Integer.parseInt(bgColor[2]);

		String[] levelTexStringKeys = settings.get("level_textures").split(";");
		texIDs = new int[levelTexStringKeys.length];

		for (int i = 0; i < levelTexStringKeys.length; i++) {
			// texIDs is indexed by role: 0 free, 1 wall, 2 target, 7 door, and 3 upward deco
			// tiles.
			texIDs[i] = usedEngine.texMan.GetTextureID(levelTexStringKeys[i]);
		}

		player = (SO_StaticAnimation) FindObjectByName("player");
		chick = (SO_StaticAnimation) FindObjectByName("chick");

		// Runs while arrows is still null, which is why MakeNewLevel guards its arrow sizing.
		MakeNewLevel(difficulty);

		tile_size = engine.w / sizeX;
		offset = (engine.h - (tile_size * sizeY)) / 2;

		//Create the four tile indicating directions
		arrows = new SO_StaticSprite[4];
		arrows[0] = ((SO_StaticSprite) FindObjectByName("arrow_up"));
		arrows[1] = ((SO_StaticSprite) FindObjectByName("arrow_right"));
		arrows[2] = ((SO_StaticSprite) FindObjectByName("arrow_down"));
		arrows[3] = ((SO_StaticSprite) FindObjectByName("arrow_left"));

		for (int it = 0; it < 4; it++) {
			arrows[it].sizeX = tile_size;
			arrows[it].sizeY = tile_size;
			arrows[it].Resize();
		}

	}

	public void MakeNewLevel(int difficulty) {

		//for some randomness
		sizeX = 15 + engine.rnd.nextInt(5);
		// Widths of 15..19 and heights of 13..17 cells.
		sizeY = 13 + engine.rnd.nextInt(5);

		tile_size = engine.w / sizeX;

		if (tile_size * sizeX < engine.w) {
			// Rounds the tile size up so the grid covers the full width, e.g. w=1080 and sizeX=17
			// give 63*17=1071, so tile_size becomes 64 (1088 px).
			tile_size++;
		}

		// Centres the grid vertically, e.g. h=1920, sizeY=15, tile_size=64 gives (1920-960)/2=480.
		offset = (engine.h - (tile_size * sizeY)) / 2;

		//Generate a level
		level = Generator.makeNewLevel(sizeX, sizeY, difficulty);
		//Throw out all open levels
		SimpleLevelCheck();

		//As long as we get a trash level generate a new one
		while (level.trash) {
			// Grid size is fixed for the whole loop, so only the generated layout changes between
			// attempts.
			level = Generator.makeNewLevel(sizeX, sizeY, difficulty);
			SimpleLevelCheck();
		}

		//Create the new player
		player.posX = startX = currX = level.playerStartX;
		player.posY = startY = currY = level.playerStartY;

		player.sizeX = player.sizeY = tile_size;
		// Converts the start cell to pixels; TryMovePlayer later recovers the cell by dividing
		// back by tile_size.
		player.posX *= tile_size;
		player.posY = player.posY * tile_size + offset;

		player.Resize();

		//Create the box positions
		boxes = new ArrayList<>();

		for (Box box : level.boxes) {

			int[] boxPos = new int[2];

			boxPos[0] = box.x * tile_size;
			boxPos[1] = box.y * tile_size + offset;

			boxes.add(boxPos);

		}

		//Size the chick sprite used to draw the boxes
		chick.sizeX = chick.sizeY = tile_size;

		chick.Resize();

		//Size the direction arrows like the tiles; the first level is made before they are found
		if (arrows != null) {
			for (SO_StaticSprite arrow : arrows) {
				arrow.sizeX = arrow.sizeY = tile_size;
				arrow.Resize();
			}
		}

		//Create the tiles
		tiles = new SO_StaticSprite[sizeX * sizeY];
		tileIds = new int[sizeX * sizeY];
		tileTypes = new int[sizeX * sizeY];

		//0 Free
		int count = 0;
		// count walks the grid in the same row-major order as x + y * sizeX.
		for (int y = 0; y < sizeY; y++) {
			for (int x = 0; x < sizeX; x++) {

				if (!level.nodes[x][y].wall) {

					boolean isTarget = false;
					// Linear scan, so a target cell is found regardless of how many targets the
					// level has.
					for (Target target : level.targets) {
						if (target.x == x && target.y == y) {
							isTarget = true;
							break;
						}
					}

					if (isTarget) {
						tileTypes[count] = 2;
						tileIds[count] = texIDs[2];
					} else {
						tileTypes[count] = 0;
						tileIds[count] = texIDs[0];
					}

				} else {
					tileTypes[count] = 1;
					tileIds[count] = texIDs[1];
				}

				count++;

			}
		}

		//0 Free -> 1 Wall
		count = 0;
		for (int y = 0; y < sizeY; y++) {
			for (int x = 0; x < sizeX; x++) {

				// Writes walls back into level.nodes, so later cells in the same pass already see
				// the change. A cell is only walled when it has no free neighbour, so no remaining
				// free cell loses its last neighbour and every free cell ends the pass with one.
				CheckForLooseFreeTiles(x, y, count);
				count++;

			}
		}

		//Place a deco tile if a tile is too far away from any free tile
		count = 0;
		for (int y = 0; y < sizeY; y++) {
			for (int x = 0; x < sizeX; x++) {

				// After the previous pass every free cell has a free neighbour, so this only turns
				// walls into deco tiles.
				CheckForDecoReplacement(x, y, count);
				count++;

			}
		}

		//Turn the first wall between a free tile and a deco tile into an open door
		count = 0;
		boolean last = false;

		for (int y = 0; y < sizeY; y++) {
			for (int x = 0; x < sizeX; x++) {

				// Only one door is placed per level; last breaks both loops after the first
				// insertion.
				last = InsertDoor(x, y, count);
				count++;
				if (last)
					break;

			}
			if (last)
				break;
		}

		//Copy tiles to the tile objects
		count = 0;
		for (int y = 0; y < sizeY; y++) {
			for (int x = 0; x < sizeX; x++) {

				// Sprites use the final tileIds, so tiles must be rebuilt after every change to
				// the arrays above.
				tiles[count] = new SO_StaticSprite("Tile", tileIds[count], x * (tile_size), y * (tile_size) + offset, 0, tile_size, tile_size);
				count++;

			}
		}

	}

	//Mark the level as trash if its border is not closed by walls
	public void SimpleLevelCheck() {

		// Only ever sets level.trash to true; a fresh level from the generator decides the
		// starting value.
		boolean trash = false;

		//X axis
		for (int x = 0; x < sizeX; x++) {

			// Top and bottom rows first; any non-wall node there rejects the level without
			// checking the columns.
			if (!level.nodes[x][0].wall) {
				trash = true;
			}

			if (!level.nodes[x][sizeY - 1].wall) {
				trash = true;
			}

			if (trash) {
				break;
			}

		}

		if (trash) {

			level.trash = true;

			return;
		}

		//Y axis
		for (int y = 0; y < sizeY; y++) {

			if (!level.nodes[0][y].wall) {
				trash = true;
			}

			if (!level.nodes[sizeX - 1][y].wall) {
				trash = true;
			}

			if (trash) {
				break;
			}

		}

		if (trash) {
			level.trash = true;
		}

	}

	//Check for a free tile around given tile
	public boolean HasFreeNeighbour(int x, int y) {

		boolean hasFree = false;

		// Looks at the eight surrounding cells; cells outside the grid are skipped and so count as
		// not free.
		for (int eX = -1; eX < 2; eX++) {
			for (int eY = -1; eY < 2; eY++) {

				if (!((eX == 0) && (eY == 0))) {

					if ((x + eX >= 0) && (x + eX < sizeX)) {

						if ((y + eY >= 0) && (y + eY < sizeY)) {

							if (!(level.nodes[x + eX][y + eY].wall)) {

								hasFree = true;
								// Leaves the eY loop; the hasFree check below then leaves the eX
								// loop.
								break;

							}

						}
					}
				}
			}

			if (hasFree) {
				break;
			}

		}

		return hasFree;

	}

	//Insert an open door into a wall tile between a free tile and a deco tile
	public boolean InsertDoor(int x, int y, int count) {

		boolean insert = false;

		// Restricting y to 1..sizeY-2 keeps count - sizeX and count + sizeX inside the arrays.
		if (y > 0 && y < sizeY - 1) {

			// sizeX + count is the cell below and count - sizeX the cell above: a wall with free
			// space on one side and deco on the other becomes a door.
			if (!level.nodes[x][y - 1].wall && level.nodes[x][y].wall && tileTypes[sizeX + count] >= 3) {
				insert = true;
			}

			if (!level.nodes[x][y + 1].wall && level.nodes[x][y].wall && tileTypes[count - sizeX] >= 3) {
				insert = true;
			}

		}

		if (insert) {
			tileIds[count] = texIDs[7];
			// The door keeps type 1, so CanMoveHere still treats it as a wall.
			tileTypes[count] = 1;
		}

		return insert;

	}

	//Place a deco tile if there is no free neighbour
	public void CheckForDecoReplacement(int x, int y, int count) {

		if (!HasFreeNeighbour(x, y)) {

			// Picks a deco type from 3 up to texIDs.length - 2, e.g. 9 textures give nextInt(5) +
			// 3, that is 3..7.
			int decoType = engine.rnd.nextInt(texIDs.length - 4) + 3;
			tileIds[count] = texIDs[decoType];
			tileTypes[count] = decoType;

		}

	}

	//Check for loose free tiles and remove them
	public void CheckForLooseFreeTiles(int x, int y, int count) {

		if (!level.nodes[x][y].wall) {

			if (!HasFreeNeighbour(x, y)) {
				level.nodes[x][y].wall = true;
				tileIds[count] = texIDs[1];
				tileTypes[count] = 1;
			}
		}

	}

	/**
	 * Scene.Load calls this after LoadTextures, so the level built in the constructor is replaced
	 * at the end of this method.
	 */
	@Override
	public void SetWindowSize(int wSize, int hSize) {

		width = wSize;
		height = hSize;

		SO_Button but1 = ((SO_Button) FindObjectByName("but1"));

		// With w=1080, h=1920, but1 is 540x192 at x=270 along the top edge.
		but1.sizeX = wSize / 2;
		but1.sizeY = hSize / 10;
		but1.posX = (wSize - but1.sizeX) / 2;
		but1.posY = 0;

		but1.Resize();

		SO_Button but2 = ((SO_Button) FindObjectByName("but2"));

		but2.sizeY = hSize / 15;
		but2.sizeX = hSize / 15;
		// Square of h/15 (128 px at h=1920) placed one and a half widths from the right edge, at
		// x=888.
		but2.posX = wSize - (int) (but2.sizeX * 1.5f);
		but2.posY = hSize / 10;

		but2.Resize();

		SO_Button but3 = ((SO_Button) FindObjectByName("but3"));

		but3.sizeY = hSize / 15;
		but3.sizeX = hSize / 15;
		// Mirrors but2 on the left, half a button width from the edge.
		but3.posX = but3.sizeX / 2;
		but3.posY = hSize / 10;

		but3.Resize();

		//Wait screen image

		wait_img = (SO_StaticSprite) FindObjectByName("wait_img");

		wait_img.sizeX = wSize;
		wait_img.sizeY = hSize / 10;

		wait_img.posX = 0;
		// Vertically centred using but1's height, which equals the image's own height of hSize /
		// 10.
		wait_img.posY = (hSize - but1.sizeY) / 2;

		wait_img.Resize();

		//Back image

		SO_StaticSprite back = ((SO_StaticSprite) FindObjectByName("back"));

		back.sizeX = wSize;
		back.sizeY = hSize;

		back.Resize();

		// Rebuilds the level now that width and height are set.
		MakeNewLevel(difficulty);

	}

	@Override
	public void LoadTextures(TextureManager textureMan) {

		//Load all object textures
		for (SceneObject obj : objects) {

			obj.LoadTextures(textureMan);

		}

		//Load all tile textures
		for (SO_StaticSprite sprite : tiles) {
			sprite.LoadTextures(textureMan);
		}

		chick.LoadTextures(textureMan);
		player.LoadTextures(textureMan);

	}

	@Override
	public void Render(int program, long deltaTime) {

		GLES20.glClearColor(clear_r / 255f, clear_g / 255f, clear_b / 255f, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		//Render wait
		if (showWaitScreen > 0) {
			// The wait image is hidden by moving it off screen rather than skipping its render.
			wait_img.posX = 0;
		} else {
			wait_img.posX = -wait_img.sizeX;
		}

		//Render number of chicken
		int nestSize = engine.h / 15;
		// Centres a row of difficulty icons, e.g. difficulty 3, h=1920, w=1080 gives nestSize=128
		// and startPos=(1080-384)/2=348.
		int startPos = (engine.w - (difficulty * nestSize)) / 2;
		SO_StaticSprite nest = ((SO_StaticSprite) FindObjectByName("nest2"));

		nest.sizeX = nestSize;
		nest.sizeY = nestSize;
		nest.posY = engine.h / 10;
		nest.posX = startPos;
		nest.Resize();

		for (int it = 0; it < difficulty; it++) {
			nest.Render(engine, deltaTime);
			nest.posX += nestSize;
		}

		// Parks the shared nest sprite off screen so the objects loop below draws it out of view.
		nest.posX = -nestSize;

		// Draw order sets layering: scene objects first, then tiles, boxes and the player on top.
		for (SceneObject obj : objects) {
			obj.Render(engine, deltaTime);
		}

		//Render all tiles of the level
		for (SO_StaticSprite obj : tiles) {
			obj.Render(engine, deltaTime);
		}

		//Render the boxes into this world
		for (int[] boxPos : boxes) {

			// A single chick sprite is moved to each box position and drawn once per box.
			chick.posX = boxPos[0];
			chick.posY = boxPos[1];

			chick.Render(engine, deltaTime);

		}

		player.Render(engine, deltaTime);

		//Render the direction arrows
		for (int it = 0; it < 4; it++) {
			// All arrows are parked off screen each frame; at most one is brought back below.
			arrows[it].posX = -arrows[it].sizeX;
		}

		if (showArrow) {

			int mainDir = 0;
			int eX = 0;
			int eY = 0;

			// Compares squared deltas to find the dominant axis; ties count as vertical.
			boolean horizontal = ((currX - startX) * (currX - startX)) > ((currY - startY) * (currY - startY));

			if (horizontal) {

				if (currX - startX > 0) {
					mainDir = 1;
					eX = 1;
				} else {
					mainDir = 3;
					eX = -1;
				}

			} else {

				// Screen y grows downward, so a positive delta means down (arrow 2); arrows are
				// indexed 0 up, 1 right, 2 down, 3 left.
				if (currY - startY > 0) {
					mainDir = 2;
					eY = 1;
				} else {
					mainDir = 0;
					eY = -1;
				}

			}

			arrows[mainDir].posX = player.posX + tile_size * eX;
			arrows[mainDir].posY = player.posY + tile_size * eY;

		}

		// The first frame only shows the wait image; generation happens on the next frame so the
		// image is on screen while it runs.
		if (showWaitScreen == 1) {
			showWaitScreen++;
		} else if (showWaitScreen == 2) {
			MakeNewLevel(difficulty);
			showWaitScreen = 0;
		}

	}

	@Override
	public void Update(Engine usedEngine, long deltaTime) {

		for (SceneObject obj : objects) {

			obj.Update(usedEngine, deltaTime);

		}

		//Update tiles
		for (SO_StaticSprite sprite : tiles) {
			sprite.Update(usedEngine, deltaTime);
		}

		chick.Update(usedEngine, deltaTime);
		player.Update(usedEngine, deltaTime);

		// Touch handling in onEvent stays disabled until this exceeds 500.
		elapsedTime += deltaTime;

	}

	@Override
	public void onEvent(Event event) {

		// Forwards the event to every scene object before the game-specific handling.
		super.onEvent(event);

		if (event.type == Event.EventType.buttondown) {
			switch (event.data) {
				case "but1": //reset
					showWaitScreen = 1;
					break;
				case "but2":
					// A changed difficulty only takes effect at the next MakeNewLevel.
					if (difficulty < 6) {
						difficulty++;
					}
					break;
				case "but3":
					if (difficulty > 3) {
						difficulty--;
					}
					break;
			}
		}

		if (event.type == Event.EventType.touch) {
			//Touch event -> Move player

			if (elapsedTime > 500) {

				// Touch data is semicolon separated: field 1 is the MotionEvent action (down, up or
				// move), and fields 2 and 3 are the position.
				String[] sArray = event.data.split(";");

				// Field 0 of the touch data is not used here.
				int kind = Integer.parseInt(sArray[1]);
				int posX = Integer.parseInt(sArray[2]);
				int posY = Integer.parseInt(sArray[3]);

				switch (kind) {

					case MotionEvent.ACTION_DOWN:
						startX = posX;
						startY = posY;
						break;
					case MotionEvent.ACTION_UP:
						endX = posX;
						endY = posY;
						showArrow = false;
						break;
					case MotionEvent.ACTION_MOVE:
						// Shows the arrow once the finger has moved more than sqrt(10), about 3.2
						// px, from the touch-down point.
						if (((startX - posX) * (startX - posX)) + ((startY - posY) * (startY - posY)) > 10) {
							showArrow = true;
						}
						currX = posX;
						currY = posY;
						break;
				}

				// The swipe is the vector from touch-down to release; a zero-length swipe is
				// ignored.
				if(kind == MotionEvent.ACTION_UP){

					int dX = endX - startX;
					int dY = endY - startY;

					if (!(dX == 0 && dY == 0)) {
						TryMovePlayer(dX, dY);
					}

				}

			}

		}

	}

	public void TryMovePlayer(float moX, float moY) {

		// Scaling by screen size makes the axis choice relative to screen proportions, e.g.
		// dX=200, dY=300 on 1080x1920 gives 0.185 against 0.156, so the move goes right.
		moX /= width;
		moY /= height;

		int eX = 0;
		int eY = 0;

		boolean horizontal = (moX * moX) > (moY * moY);

		if (horizontal) {

			if (moX > 0) {
				eX = 1;
			} else if (moX < 0) {
				eX = -1;
			}

		} else {

			if (moY > 0) {
				eY = 1;
			} else if (moY < 0) {
				eY = -1;
			}

		}

		int nX = player.posX / (tile_size);
		// Recovers the grid cell from the pixel position by undoing the offset and the tile
		// scaling.
		int nY = (player.posY - offset) / (tile_size);

		if (CanMoveHere(nX + eX, nY + eY, eX, eY)) {

			player.posX = (nX + eX) * tile_size;
			player.posY = ((nY + eY) * (tile_size)) + offset;

			if (CheckLevelSolved()) {

				// The "solved" setting must already hold an integer; it is incremented and written
				// out at once.
				int progress = Integer.parseInt(engine.saveMan.settings.get("solved"));
				engine.saveMan.settings.put("solved", (progress + 1) + "");

				engine.saveMan.Save();

				showWaitScreen = 1;

			}

		}

	}

	public boolean CanMoveHere(int nX, int nY, int eX, int eY) {

		int tile = GetTile(nX, nY);

		// Only free (0) and target (2) cells can be entered; walls, doors and deco tiles block.
		// The closed border keeps neighbouring indices inside the grid.
		if (tile == 0 || tile == 2) {

		} else {
			return false;
		}

		int boxIndex = GetBox(nX, nY);

		if (boxIndex != -1) {

			//Check for another box
			if (GetBox(nX + eX, nY + eY) != -1) {
				return false;
			}

			//Check for walls or others
			tile = GetTile(nX + eX, nY + eY);

			if (tile == 0 || tile == 2) {

			} else {
				return false;
			}

			//Get the box and move it along with the player
			boxes.get(boxIndex)[0] += tile_size * eX;
			boxes.get(boxIndex)[1] += tile_size * eY;

			//Update the real level box position
			level.boxes.get(boxIndex).x += eX;
			level.boxes.get(boxIndex).y += eY;
		}

		return true;

	}

	public int GetTile(int x, int y) {
		// No bounds check; callers rely on coordinates inside the grid.
		return tileTypes[x + (y * sizeX)];
	}

	public int GetBox(int x, int y) {

		int it = 0;
		for (Box box : level.boxes) {

			if (box.x == x && box.y == y) {
				// Returns the list index, which also indexes the parallel boxes pixel list.
				return it;
			}
			it++;

		}

		return -1;

	}

	//Loop through all boxes. Return solved if all boxes are on a target tile and false if not
	public boolean CheckLevelSolved() {

		// Every box must sit on some target; with no boxes the level counts as solved.
		for (Box box : level.boxes) {

			boolean result = false;

			for (Target target : level.targets) {
				if (target.x == box.x && target.y == box.y) {
					result = true;
					break;
				}
			}

			if(!result){
				return false;
			}

		}

		return true;

	}
}
