/*
 * Process-wide static map from key to Bitmap, with no limit or eviction other than explicit
 * removal.
 */
package jp.welnotec.situationalarm;

import android.graphics.Bitmap;

import java.util.HashMap;

public class ImageCache {

	//画像のキャッシュ
	static private HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
		
    /**
     * Returns null both for a missing key and for a key stored with null.
     */
    static public Bitmap getImage(String key){
    	//キャッシュチェック
    	return cache.containsKey(key)?cache.get(key):null;
    }
    
    static public void setImage(String key,Bitmap image){
    	cache.put(key, image);
    }
	
    static public void removeImage(String key){
    	cache.remove(key);
    }
}
