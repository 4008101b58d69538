/*
 * File-system helpers for temporary files, copying and deletion. The temporary directory is the
 * external cache when the media card is mounted, and a private app directory named "temp"
 * otherwise. copyTemporaryFile picks a random unused name in that directory and streams the source
 * into it through copyFile and copyContent. Recursive deletion works depth first, so each
 * directory is emptied before it is removed.
 */
package com.telderio.ui.helpers;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

public final class IOUtils {
	public static boolean isMediaCardMounted() {
		String mediaStatus = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(mediaStatus);
	}
	
	/**
	 * media selects getExternalCacheDir over getDir; with create set, missing directories are made
	 * with mkdirs, and its result is not checked.
	 */
	private static File getTemporaryDirFile(Context context, boolean media, boolean create) throws IOException {
		File tmpDir;
		
		if (media)
			tmpDir = context.getExternalCacheDir();
		else
			tmpDir = context.getDir("temp", Context.MODE_PRIVATE);
		
		if (create && !tmpDir.exists()) {
			tmpDir.mkdirs();
		}
		
		return tmpDir;
	}
	
	public static File getTemporaryDirFile(Context context, boolean create) throws IOException {
		return getTemporaryDirFile(context, isMediaCardMounted(), create);
	}
	
	public static File getInternalTemporaryDirFile(Context context, boolean create) throws IOException {
		return getTemporaryDirFile(context, false, create);
	}
	
	/**
	 * The overload without media falls back to internal storage; this one throws IOException when
	 * no card is mounted.
	 */
	public static File getExternalTemporaryDirFile(Context context, boolean create) throws IOException {
		if (!isMediaCardMounted()) {
			throw new IOException("No media card mounted");
		}
		return getTemporaryDirFile(context, true, create);
	}
	
	public static String copyTemporaryFile(Context context, String srcFile) throws IOException {
		// A dot counts as the extension start only if it comes after the last separator:
		// "/a/b.c/file" gives no extension, "/sd/photo.jpg" gives ".jpg".
		int pos1 = srcFile.lastIndexOf(File.separator);
		int pos2 = srcFile.lastIndexOf('.');
		if (pos1 >= 0) {
			if (pos1 > pos2) {
				pos2 = -1;
			}
		}
		
		String ext = "";
		if (pos2 >= 0) {
			ext = srcFile.substring(pos2);
		}
		
		File tmpDir = IOUtils.getTemporaryDirFile(context, true);
		SecureRandom random = new SecureRandom();
		byte[] buf = new byte[8];
		File tmpFile = null;
		// Eight random bytes encode to 13 characters, so names look like "tmp-" plus 13 characters
		// plus the extension; the loop repeats until the name does not exist yet.
		for (;;) {
			random.nextBytes(buf);
			tmpFile = new File(tmpDir, "tmp-" + StringUtils.encodeReadable(buf) + ext);
			if (!tmpFile.exists()) {
				break;
			}
		}
		
		String dstFile = tmpFile.getAbsolutePath();
		copyFile(srcFile, dstFile);
		
		return dstFile;
	}
	
	public static void makeFilePublic(File f) {
		try {
			// The file becomes readable by everyone and writable by the owner only; a failure in
			// either call is ignored.
			f.setReadable(true, false);
		}
		catch (Exception e) {
			// Just ignore
		}
		
		try {
			f.setWritable(true, true);
		}
		catch (Exception e) {
			// Just ignore
		}
	}
	
	public static void copyContent(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		for (;;) {
			int offset = 0;
			// read returns -1 at end of stream; a zero-byte read writes nothing and the loop
			// continues.
			int bytesRead = input.read(buffer);
			if (bytesRead < 0) {
				break;
			}
			if (bytesRead > 0) {
				output.write(buffer, offset, bytesRead);
			}
		}
	}
	
	public static void copyFile(String srcFile, String dstFile) throws IOException {
		InputStream input = new FileInputStream(srcFile);
		try {
			OutputStream output = new FileOutputStream(dstFile);
			// The nested finally blocks close the output before the input, and the input is still
			// closed if opening the output fails.
			try  {
				copyContent(input, output);
			} finally {
				output.close();
			}
		} finally {
			input.close();
		}
	}

    public static void deleteRecursive(File dir) {
		if (!dir.exists()) {
			return;
		}
		
		// Children are deleted first because File.delete removes a directory only when it is
		// empty.
		if (dir.isDirectory()) {
			File[] children = dir.listFiles();
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		
        dir.delete();
    }
    
    public static void deleteDirectoryContent(File dir) {
    	if (!dir.exists()) {
    		return;
    	}
    	
    	if (!dir.isDirectory()) {
    		return;
    	}
    	
		// The directory itself is kept; only its entries are removed.
		File[] children = dir.listFiles();
		for (File child : children) {
			deleteRecursive(child);
		}		
    }
}
