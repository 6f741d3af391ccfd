/*
 * Loads "save.txt" into a settings table when constructed. Save writes the table back as
 * "set;key;value" lines that ExtractSettings reads, so values containing ";" round-trip.
 */
package com.pellero.software.chicken.box.free.engine;

import java.util.Enumeration;
import java.util.Hashtable;

public class SaveManager
{
    private ContentManager contentMan;
    public Hashtable<String,String> settings;

    public SaveManager(ContentManager contentMan)
    {
        this.contentMan=contentMan;
        settings = Helper.ExtractSettings(contentMan,"save.txt");
    }

    /**
     * Rewrites the whole file. Line order follows Hashtable enumeration, not insertion order.
     */
    public void Save()
    {
        StringBuilder sb = new StringBuilder();
        Enumeration<String> keys = settings.keys();
        while(keys.hasMoreElements())
        {
            String k = keys.nextElement();
            String v = settings.get(k);
            sb.append("set;"+k+";"+v+"\n");
        }
        contentMan.SaveTextFile("save.txt",sb.toString());
    }
}
