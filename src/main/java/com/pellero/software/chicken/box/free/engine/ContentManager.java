/*
 * Treats rows of an SQLite table fs(path, data) as a small file system. The constructor opens the
 * database read-write and lists every path once. Each path gets a ContentEntry, which loads its
 * blob on the first GetData and caches it. Reads and saves find entries by an exact-match linear
 * scan, and a save only updates an existing row. A connection closed by TearDown is reopened by
 * the next read or save that needs it.
 */
package com.pellero.software.chicken.box.free.engine;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class ContentManager {
        public SQLiteDatabase db;
        public String db_path;

        /**
         * An inner class, so it shares the outer db field.
         */
        public class ContentEntry{
            public String path;
            private byte[] data;
            private boolean isLoaded;

            public ContentEntry(String path){
                this.path = path;
                this.data = null;
                this.isLoaded =false;
            }
            public byte[] GetData(){
                // check if cached
                if(isLoaded){
                    // After the first load the cached array is returned without touching the
                    // database.
                    return data;
                }

                // open db if not opens
                if(!db.isOpen()){ReloadDBConnection();}

                // else load from db
                Cursor cursor = db.rawQuery("SELECT data FROM fs WHERE path=?", new String[]{path});
                // Paths come from the constructor's scan, so a matching row is expected; only the
                // data column is read.
                cursor.moveToFirst();
                data = cursor.getBlob(0);
                cursor.close();
                isLoaded = true;
                return data;
            }
            /**
             * Writes the current bytes to the row with this path with an UPDATE, so no row is ever
             * created.
             */
            public void SaveData(){
                if(!db.isOpen()){ReloadDBConnection();}
                ContentValues cv = new ContentValues();
                cv.put("data", data);
                db.update(
                        "fs",
                        cv,
                        "path=?",
                        new String[]{path});
            }
        }

            /**
             * Fixed at construction; rows added to fs later are not seen.
             */
            public ArrayList<ContentEntry> entries;

            public ContentManager(String db_path){
                // connect
                this.db_path = db_path;
                // The database must be open before the path query below.
                ReloadDBConnection();

                // load filesystem
                entries = new ArrayList<ContentEntry>();
                Cursor cursor =
                        db.rawQuery("SELECT path FROM fs", null);
                // An empty table makes moveToFirst false and leaves entries empty.
                if(cursor.moveToFirst()){
                    do{
                        entries.add(new ContentEntry(cursor.getString(0)));
                    }while(cursor.moveToNext());
                }
                cursor.close();
            }

            public void ReloadDBConnection(){
                db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
            }

            /**
             * Returns the first entry whose path equals the argument, or null when none does.
             */
            public byte[] GetBinaryFile(String path){
                Log.d("FS", "getting file " + path);

                // search for entry
                for(ContentEntry c : entries){
                    if(c.path.equals(path)){
                        return c.GetData();
                    }
                }
                Log.d("FS", "Failed to open file " + path);
                return null;
            }
            public String GetTextFile(String path){
            byte[] data = GetBinaryFile(path);
            // A missing file reads as an empty string, so callers get text either way.
            if(data == null){return "";}
            return new String(data, StandardCharsets.UTF_8);
            }

            public void SaveBinaryFile(String path, byte[] data){
                Log.d("FS", "saving file " + path);

                // search for entry
                for(ContentEntry c : entries){
                    if(c.path.equals(path)){
                        // The caller's array becomes the cache as is. isLoaded is not set, so an
                        // entry never read before will still be read from the database, which now
                        // holds these bytes.
                        c.data = data;
                        c.SaveData();
                        return;
                    }
                }
                // An unknown path saves nothing and is only logged.
                Log.d("FS", "Failed to save file " + path);
            }
            public void SaveTextFile(String path, String data){
                SaveBinaryFile(path, data.getBytes(StandardCharsets.UTF_8));
            }

            /**
             * Later reads and saves reopen the connection.
             */
            public void TearDown(){
                db.close();
            }

        }
