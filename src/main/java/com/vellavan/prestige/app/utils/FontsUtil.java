/*
 * Loads typefaces from the app's assets under fonts/ through one shared instance and caches them
 * by enum ordinal. Each Fonts entry is read from assets only while it has no entry in the map. The
 * map is weak-keyed, so entries may be dropped and then reloaded on a later request, and
 * getTypeface needs a Context only to reach the assets.
 */
package com.vellavan.prestige.app.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.WeakHashMap;

public class FontsUtil{
	
	//Fonts storage folder
	private static final String FONTS_FOLDER = "fonts/";
	
	public enum Fonts{
		SMEARED("smeared.ttf"),
		SANCHEZ("sanchezregular.otf"),
		UNDEFINED("");
		
		private String fontPath;
		
		Fonts(String fonts){
			fontPath = fonts;
		}
		
		public String getPath(){
			return fontPath;
		}
	}
	
	private static final FontsUtil instance = new FontsUtil();
	
	//Container Fonts
	private WeakHashMap<Integer, Typeface> mFontsMap = new WeakHashMap<Integer, Typeface>();
	
	
	private FontsUtil(){
		
	}
	
	public static FontsUtil getInstance(){
		return instance;
	}
	
	/**
	 * Receiving typeface from assets directory, FONTS_FOLDER = assets/fonts/
	 * @param type - fonts type
	 */
	public Typeface getTypeface(Context ctx, Fonts type){
		// Recreates the map if it is null, so the lookup below never works on a null map.
		if(mFontsMap == null){
			mFontsMap = new WeakHashMap<Integer, Typeface>();
		}
		
		Typeface typeface = mFontsMap.get(type.ordinal());
		
		if(typeface == null){
			typeface	= Typeface.createFromAsset(ctx.getAssets(), FONTS_FOLDER + type.getPath());
			mFontsMap.put(type.ordinal(), typeface);
		
		}
		
			
		return typeface;
	}
}
