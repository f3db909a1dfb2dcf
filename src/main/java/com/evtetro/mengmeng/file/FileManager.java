/*
 * Builds the app's cache directory paths under the SD card root, and reads and writes whole cache
 * files there by name. Strings pass to and from the private byte-level methods in the platform
 * default charset, and those methods resolve each filename inside getFileCachePath(). IO errors
 * are printed as stack traces rather than thrown, so callers see a failure only as a null read or
 * an absent file.
 */
package com.evtetro.mengmeng.file;

import com.evtetro.mengmeng.util.SDcardConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件操作机制 简单存取文件,不过多封装,直接操作文本内容和相关属性
 */
public class FileManager {
	/**缓存数据文件夹*/
	private final static String FILE_CACHE_DIR 	 		= "file";
	/**图片缓存文件夹*/
	private final static String IMAGE_CACHE_DIR 	 		= "image";
	/**应用名称*/
	private final static String APPLICATION_NAME 		= "mengmeng";
	/** 缓存区大小*/
	private final static int BUFFER_SIZE = 2048;
	/**
	 * 获取缓存目录
	 * @return
	 */
	public static String getFileCachePath() {
		// Gives <sd>/mengmeng/file; with an SD path of /sdcard this is /sdcard/mengmeng/file.
		return SDcardConstant.getSDPath() + "/" + APPLICATION_NAME + "/" + FILE_CACHE_DIR;
	}
	
	/**
	 * 获取图片缓存目录
	 * @return
	 */
	public static String getImageCachePath() {
		return SDcardConstant.getSDPath() + "/" + APPLICATION_NAME + "/" + IMAGE_CACHE_DIR;
	}

	/**
	 * 更新文件时间
	 * 
	 * @param path
	 */
	public static void updateFileTime(String path) {
		File file = new File(path);
		long newModifiedTime = System.currentTimeMillis();
		// The result of setLastModified is ignored, so if the call fails the old time stays in
		// place without notice.
		file.setLastModified(newModifiedTime);
	}

	/**
	 * 获取文件最后一次修改时间
	 * 
	 * @param path
	 * @return
	 */
	public static long getFileLastModified(String path) {
		File file = new File(path);
		// Returns -1 for a missing file so callers can tell it apart from a real timestamp in
		// milliseconds.
		return !file.exists() ? -1 : file.lastModified();
	}

	/**
	 * 写入字符串
	 * 
	 * @param filename
	 * @param content
	 */
	public static void writeFile(String filename, String content) {
		// A null content writes nothing, which leaves any existing file unchanged.
		if (content != null) {
			writeFile(filename, content.getBytes());
		}
	}

	/**
	 * 写入文件数据
	 * 
	 * @param filename
	 * @param content
	 */
	private static void writeFile(String filename, byte[] content) {
		// Nothing is written when the SD card is unavailable, and the caller is not told.
		if (SDcardConstant.isSDcardAvailable()) {
			// 创建目录
			String dir = getFileCachePath();
			File newFileDir = new File(dir);
			if (!newFileDir.exists()) {
				// The directory is created on the first write so that later reads and writes can
				// resolve names inside it.
				newFileDir.mkdirs();
			}

			File newFile = new File(dir + "/" + filename);
			try {
				// createNewFile returns false when the file already exists. The FileOutputStream
				// then truncates it, so each write replaces the whole previous content.
				newFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(newFile);
				try {
					fos.write(content);
				} finally {
					// Closing in finally releases the file even when write throws.
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取文件为字符串
	 * 
	 * @param filename
	 *            文件名称
	 * @return 返回文件内容
	 */
	public static String readFileContent(String filename) {
		byte[] content = readFile(filename);
		return content == null ? null : new String(content);
	}

	/**
	 * 读取文件
	 * 
	 * @param filename
	 *            文件名称
	 * @return 返回文件字节数组
	 */
	private static byte[] readFile(String filename) {
		byte[] content = null;
		byte[] buffer = new byte[BUFFER_SIZE];  
		
		String dir = getFileCachePath();
		File file = new File( dir + "/" + filename);

		try {
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
				int numRead = 0;
				try {
					// Copies the file in 2048-byte chunks until read returns -1, so the whole file
					// ends up in memory.
					while ((numRead = fis.read(buffer, 0, buffer.length)) != -1) {
						baos.write(buffer, 0, numRead);
					}
					content = baos.toByteArray();
				} finally {
					fis.close();
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// After a read error the partly read file is deleted, so the next load finds no cache
			// instead of the same broken file.
			e.printStackTrace();
			//删除文件
			file.delete();
		}
		// Null means the file is missing or could not be read; an empty file gives an empty array.
		return content;
	}
}
