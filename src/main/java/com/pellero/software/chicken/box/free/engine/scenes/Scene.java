package com.pellero.software.chicken.box.free.engine.scenes;

import com.pellero.software.chicken.box.free.engine.Engine;
import com.pellero.software.chicken.box.free.engine.Event;
import com.pellero.software.chicken.box.free.engine.Helper;
import com.pellero.software.chicken.box.free.engine.TextureManager;
import com.pellero.software.chicken.box.free.engine.objects.SO_Button;
import com.pellero.software.chicken.box.free.engine.objects.SO_StaticAnimation;
import com.pellero.software.chicken.box.free.engine.objects.SO_StaticSprite;
import com.pellero.software.chicken.box.free.engine.objects.SceneObject;

import java.util.ArrayList;
import java.util.Hashtable;

//This class is the blueprint to any scene. A scene represents an area with context. For example a menu.
//For each type of scene this class should be inherited with custom functions because each scene type is different.

public class Scene {

	//Basic data every scene should have
	public SceneType type;
	public Engine engine;
	public int clear_r = 255, clear_g = 255, clear_b = 255;
	public int width = 100, height = 100;

	public Hashtable<String, String> settings;
	public ArrayList<String[]> additions;
	public ArrayList<SceneObject> objects;

	public String path;

	//Loading a scene out of a file.
	public static Scene Load(Engine usedEngine, String filename){

		// Builds the scene subclass named by the file's "type" setting.
		Scene result;

		Hashtable<String, String> settings = Helper.ExtractSettings(usedEngine.contentMan, filename);

		String type_name = settings.get("type");

		// Only "intro" and "game" map to a scene class. Any other type throws, and a missing type
		// also fails, because switching on a null String throws.
		switch (type_name) {
			case "intro":
				result = new SceneIntro(usedEngine, filename);
				break;
			case "game":
				result = new SceneGame(usedEngine, filename);
				break;
			default:
				throw new RuntimeException();
		}

		// Textures and window size are applied after the constructor, so a subclass must have
		// built its objects by then.
		result.path = filename;
		result.LoadTextures(usedEngine.texMan);
		result.SetWindowSize(usedEngine.w, usedEngine.h);

		// Marks that the new scene has not yet drawn a frame.
		usedEngine.firstFrameRendered = false;
		return result;
	}

	public SceneObject FindObjectByName(String searched){

		// Linear search where the first object with a matching name wins. Returns null when
		// nothing matches.
		for (SceneObject obj : objects){
			if (obj.name.equals(searched)){
				return obj;
			}
		}
		return null;

	}

	public void SetWindowSize(int wSize, int hSize){

		// These base methods throw, so each scene type must override SetWindowSize, LoadTextures,
		// Render and Update.
		throw new RuntimeException();

	}

	public void LoadAdditions(){

		// Each addition is {kind, argument}. objects must already exist, and an unknown kind
		// throws.
		for (String[] addition : additions) {

			switch (addition[0]) {
				case "static_sprite":
					objects.add(new SO_StaticSprite(addition[1]));
					break;
				case "static_animation":
					objects.add(new SO_StaticAnimation(addition[1], engine));
					break;
				case "button":
					objects.add(new SO_Button(addition[1]));
					break;
				default:
					throw new RuntimeException();
			}

		}

	}

	//General scene functions all scene types have
	public void LoadTextures(TextureManager textureMan){

		throw new RuntimeException();

	}

	public void Render(int program, long deltaTime){

		throw new RuntimeException();

	}

	public void Update(Engine usedEngine, long deltaTime){

		throw new RuntimeException();

	}

	public void onEvent(Event event){

		// Every object receives each event, in list order.
		for (SceneObject obj : objects) {
			obj.onEvent(event, engine);
		}

	}

	public enum SceneType {
		Intro,
		Menu,
		Game
	}
}
