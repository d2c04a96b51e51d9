/*
 * Immutable row for the download-folder chooser. Its values are fixed at construction, and
 * lastModified is a preformatted string that LoadDirSetAdapter displays.
 */
package com.qualatec.nciyuan.loadDirSetting;

/**
 * 下载路径设置中列出的一个文件夹
 * 
 */
public class FolderEntity {

	private String name;// 文件夹名称

	private String lastModified;// 修改时间 yyyy-MM-dd HH:mm:ss

	private String absolutePath;// 绝对路径

	public FolderEntity(String name, String lastModified, String absolutePath) {
		this.name = name;
		this.lastModified = lastModified;
		this.absolutePath = absolutePath;
	}

	public String getName() {
		return name;
	}

	public String getLastModified() {
		return lastModified;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}
}
