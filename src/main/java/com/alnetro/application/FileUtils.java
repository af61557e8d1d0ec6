/*
 * Resolves the app's private files or cache folder, with an optional sub-folder name joined on, as
 * an absolute path string.
 */
package com.alnetro.application;

import android.content.Context;

import java.io.File;

/**
 * The app's folders for the AlneTro helpers.
 */
public class FileUtils {

	/** where a file is kept: the app's files folder or its cache folder */
	public enum TYPE {
		FILES, CACHE
	}

	/**
	 * @param folder
	 *            a sub-folder, or null for the folder itself
	 * @param type
	 *            null: the app's own files folder
	 * @return the path of the app's folder for files of that type
	 */
	public static String getDir(Context context, String folder, TYPE type) {
		// Any type other than CACHE picks the files folder.
		File dir = type == TYPE.CACHE ? context.getCacheDir() : context.getFilesDir();
		// The sub-folder is only joined, never created, so the returned path need not exist yet.
		return folder == null ? dir.getAbsolutePath() : new File(dir, folder).getAbsolutePath();
	}
}
