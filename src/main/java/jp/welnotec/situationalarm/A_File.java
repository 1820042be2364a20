/*
 * Checks whether a path exists and deletes files and whole directory trees.
 */
package jp.welnotec.situationalarm;

import java.io.File;

/**
 * ファイルの有無確認と削除
 */
public class A_File {

	/*** ファイルが存在するか ***/
	public static boolean returnFile(String path) {
		return new File(path).exists();
	}

	/*** ファイルまたはフォルダを中身ごと削除する ***/
	public static void deleteFile(File file) {
		// Null for a plain file; children go first so each directory is empty by the time it is
		// deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
