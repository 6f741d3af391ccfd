/*
 * Base of all scene objects. It holds the name and a camera offset that subclasses subtract from
 * their position when drawing. Each of the four lifecycle methods throws unless a subclass
 * overrides it.
 */
package com.pellero.software.chicken.box.free.engine.objects;

import com.pellero.software.chicken.box.free.engine.Engine;
import com.pellero.software.chicken.box.free.engine.Event;
import com.pellero.software.chicken.box.free.engine.TextureManager;

public class SceneObject
{
    public String name;
    public int camX=0,camY=0;

    public void LoadTextures(TextureManager textureMan){throw new RuntimeException();}

    public void Render(Engine engine,long elapsedTime){throw new RuntimeException();}
    public void Update(Engine engine,long elapsedTime){throw new RuntimeException();}
    public void onEvent(Event e,Engine engine){throw new RuntimeException();}
}
