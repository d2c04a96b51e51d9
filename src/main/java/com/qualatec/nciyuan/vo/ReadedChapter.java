/*
 * ORMLite table with one row per comic, keyed by the comic id, whose readedChapterIds string holds
 * the chapters already read; it starts empty and callers replace it whole through the setter.
 */
package com.qualatec.nciyuan.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 该类记录已经阅读的章节
 *
 */
@DatabaseTable(tableName = "readed_chapter")
public class ReadedChapter {
	/**
	 * 漫画id
	 */
	@DatabaseField(id = true)
	private String comicId;
	/**
	 * 已阅读的章节
	 */
	@DatabaseField
	private String readedChapterIds = "";

	public String getComicId() {
		return comicId;
	}

	public void setComicId(String comicId) {
		this.comicId = comicId;
	}

	public String getReadedChapterIds() {
		return readedChapterIds;
	}

	public void setReadedChapterIds(String readedChapterIds) {
		this.readedChapterIds = readedChapterIds;
	}

}
