/*
 * ORMLite row recording where a comic was last read: the chapter, the page index within it and the
 * time of the look.
 */
package com.qualatec.nciyuan.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "history")
public class History {
	@DatabaseField(id = true)
	private String id;
	/**
	 * unique means the table holds at most one history row per comic, so reading the same comic
	 * again has to update the existing row.
	 */
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, unique = true)
	private Comic comic;
	// 最后阅读的章节
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
	private Chapter last_read_chapter;
	// 哪一话--------------------(最后看哪一话) 数字
	private int chapter_index;
	// 哪一页--------------------(最后那一话看到哪一页) 数字
	@DatabaseField
	private int image_index;

	/**
	 * Stamped at construction and with no accessor here, so it keeps the time the object was made.
	 */
	@DatabaseField(canBeNull = false)
	private long last_look_time = System.currentTimeMillis();

	public History() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Comic getComic() {
		return comic;
	}

	public void setComic(Comic comic) {
		this.comic = comic;
	}

	public Chapter getLast_read_chapter() {
		return last_read_chapter;
	}

	public void setLast_read_chapter(Chapter last_read_chapter) {
		this.last_read_chapter = last_read_chapter;
	}

	public int getImage_index() {
		return image_index;
	}

	public void setImage_index(int image_index) {
		this.image_index = image_index;
	}

}
