/*
 * Keeps a list of CustomPath objects in SharedPreferences, each Java-serialized and Base64-encoded
 * under "<prefix>_<index>", with the count under "<prefix>_size"; the methods without a prefix use
 * "LOGO". loadPaths reads the count and rebuilds the list in index order, and cleanPaths removes
 * the indexed entries and the count. Prefs must be an ObscuredSharedPreferences, because edit() is
 * cast to its Editor and any other type throws ClassCastException.
 */
package com.elvavel.scratchcar.util;

import android.content.SharedPreferences;
import android.util.Base64;

import com.gamelikeapp.api.util.ObscuredSharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PathSaver {
    private final String PREFS_KEY = "LOGO";
    private final SharedPreferences Prefs;

    public PathSaver(SharedPreferences Prefs) {
        this.Prefs = Prefs;
    }
    
    public boolean cleanPaths(){
    	return cleanPaths(PREFS_KEY);
    }
    
    public boolean savePaths(List<CustomPath> paths){
    	return savePaths(paths,PREFS_KEY);
    }
    
    public List<CustomPath> loadPaths(){
    	return loadPaths(PREFS_KEY);
    }
    
    public boolean cleanPaths(String SessiePrefix){
    	ObscuredSharedPreferences.Editor editor = (ObscuredSharedPreferences.Editor) Prefs.edit();
    	// Only indexes below the stored count are removed, so clearing reaches as far as the last
    	// save recorded.
    	int size = Prefs.getInt(SessiePrefix+"_size", 0);
    	if (size > 0){
    		for (int i=0; i<size;i++){
    			editor.remove(SessiePrefix+"_"+i);
    		}
    	}
    	editor.remove(SessiePrefix+"_size");
    	return editor.commit();
    }
    
    public boolean savePaths(List<CustomPath> paths,String SessiePrefix){
        ObscuredSharedPreferences.Editor editor = (ObscuredSharedPreferences.Editor) Prefs.edit();
        // The count is the list size even when a path then fails to serialize; that index is
        // removed and left empty.
        editor.putInt(SessiePrefix+"_size", paths.size());
        for (int i = 0;i< paths.size(); i++){
            editor.remove(SessiePrefix+"_"+i);
            try {
                editor.putString(SessiePrefix + "_" + i, this.toString(paths.get(i)));
            } catch (IOException e){
                e.printStackTrace();
            }
        }
        // commit writes synchronously, and its success flag is what the caller gets back.
        return editor.commit();
    }

    public List<CustomPath> loadPaths(String SessiePrefix){
        List<CustomPath> mPathList = new ArrayList<CustomPath>();
        int size = Prefs.getInt(SessiePrefix+"_size", 0);
        if (size > 0){
            for (int i = 0;i< size; i++){
                try {
                    // A path that fails to decode or deserialize is logged and skipped, so the
                    // list can be shorter than the stored count, with later paths moving down.
                    mPathList.add((CustomPath) this.fromString(Prefs.getString(SessiePrefix + "_" + i, "")));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e){
                    e.printStackTrace();
                }
            }
        }

        return mPathList;
    }

    private Object fromString( String s ) throws IOException, ClassNotFoundException {
        byte [] data = Base64.decode( s, Base64.DEFAULT );
        ObjectInputStream ois = new ObjectInputStream( new ByteArrayInputStream(  data ) );
        Object o = ois.readObject();
        ois.close();
        return o;
    }

    private String toString(Serializable o) throws IOException {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream( baos );
      oos.writeObject( o );
      oos.close();
      // DEFAULT encoding may insert line breaks; fromString decodes with DEFAULT as well, so both
      // methods must keep the same flags.
      return new String( Base64.encode(baos.toByteArray(), Base64.DEFAULT) );
    }
}
