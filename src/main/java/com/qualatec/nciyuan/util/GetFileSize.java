/*
 * Recursive byte count: a path whose listFiles is null counts its own length, and a directory
 * counts only its children.
 */
package com.qualatec.nciyuan.util;

import java.io.File;

/**
 * 计算文件或文件夹的大小
 * 
 */
public class GetFileSize {

	/**
	 * 文件的大小，文件夹则递归累加其中所有文件的大小（字节）
	 */
	public static long getFileSize(File f) {
		File[] files = f.listFiles();
		if (files == null) {
			return f.length();
		}
		long size = 0;
		for (File file : files) {
			size += getFileSize(file);
		}
		return size;
	}
}
