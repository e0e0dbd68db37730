/*
 * Keeps a JSON object that maps ids to display names and backs it with a file named by the
 * constructor's second argument, inside a "/fname" folder under the app's files directory. The
 * constructor reads the file at once. getName and setName read it again only if nothing was loaded
 * yet. setName changes memory only, while save and deleteName write the whole object back to the
 * file. Call save to persist a setName.
 */
package com.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

public class FenceName {

	/**
	 * Appended to Context.getFilesDir(), so the data lives in app-private storage and goes away
	 * when the app is uninstalled.
	 */
	public static final String FENCE_NAME_FOLDER = "/fname";
	
	private JSONObject names;
	private java.lang.String fileName;//文件名
	private Context context;
	
	//判断是否存在
	private boolean checkFile(){
		// Path is <filesDir>/fname/<fileName>. Every method here builds the same path, so changing
		// the layout means changing each place it is built.
		String strPath = context.getFilesDir().getAbsolutePath() + FENCE_NAME_FOLDER + "/" + fileName;
		File file = new File(strPath);
		if(file.exists()){
			return true;
		}
		return false;
	}
	
	//如果不存在则创建
 	private void checkExit(){
		// save calls this before writing, so the first save works even when the folder has never
		// been created.
		String strPath = context.getFilesDir().getAbsolutePath() + FENCE_NAME_FOLDER;
		File file = new File(strPath);
		if(!file.exists()){
			file.mkdirs();
		}
	}
	
	
	public FenceName(Context context, java.lang.String fn){
		this.context = context;
		this.fileName = fn;
		readFile();
	}

	private void readFile(){
		java.lang.String str = Tools.readFile(context.getFilesDir().getAbsolutePath() + FENCE_NAME_FOLDER + "/" + fileName);
		// Empty text leaves names null. Later getName or setName calls then look at the file
		// again.
		if(!"".equals(str)){
			names = JSON.parseObject(str);
		}
	}
	
	/**
	 * Returns "" both when the id is missing and when no data could be loaded. Callers cannot tell
	 * those two cases apart.
	 */
	public java.lang.String getName(java.lang.String str){
		if(names != null){
			return name(str);
		}
		if(checkFile()){
			readFile();
			return name(str);
		}
		return "";
	}
	
	private java.lang.String name(java.lang.String str) {
		if(names == null){
			return "";
		}
		if(names.containsKey(str)){
			return names.getString(str);
		}
		return "";
	}

	/**
	 * Falls back to a new empty map when the file is missing or did not parse. A later save then
	 * overwrites the file with just the entries added since.
	 */
	public void setName(java.lang.String id, java.lang.String name){
		if(names != null){
			names.put(id, name);
			return;
		}
		if(checkFile()){
			readFile();
			if(names != null){
				names.put(id, name);
				return;
			}
		}
		
		names = new JSONObject();
		names.put(id, name);
		
	}

	/**
	 * Does nothing if no data is loaded; it never reads the file itself. When it removes an entry,
	 * it saves at once.
	 */
	public void deleteName(java.lang.String id){
		if(names != null){
			if(names.containsKey(id)){
				names.remove(id);
				java.lang.String strPath = context.getFilesDir().getAbsolutePath() + FENCE_NAME_FOLDER + "/"
						+ fileName;
				Tools.saveFile(strPath, names.toString());
			}
		}
	}
	
	/**
	 * Writes the whole map, not just this entry, so any earlier unsaved setName calls are
	 * persisted too.
	 */
	public void save(java.lang.String id, java.lang.String name){
		setName(id, name);
		checkExit();
		java.lang.String strPath = context.getFilesDir().getAbsolutePath() + FENCE_NAME_FOLDER + "/" + fileName;
		Tools.saveFile(strPath, names.toString());
	}
	
}
