/*
 * ORMLite entity for the bookmark table recording a reading position: the comic id, chapter index
 * and page, plus foreign links to the Chapter and Comic rows.
 */
package com.qualatec.nciyuan.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName="bookmark")
public class BookMark implements Serializable
{
	
	/**
	 * The primary key is not generated here, so the caller must set a distinct Id before the row
	 * is stored.
	 */
	@DatabaseField(id=true)
	private String Id;
	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}
	@DatabaseField(canBeNull = false)
	private String comicId;
	@DatabaseField(canBeNull = false)
	private int chapter_index;
	@DatabaseField(canBeNull=false)
	private int currentPage;
	/**
	 * Stored as a foreign key; foreignAutoRefresh makes ORMLite load the referenced row when a
	 * bookmark is read, so the object is populated and not just its id.
	 */
	@DatabaseField(canBeNull =false, foreign=true, foreignAutoRefresh=true)
	private Chapter currentChapter;
	@DatabaseField(canBeNull =false, foreign=true, foreignAutoRefresh=true)
	private Comic comic;
	public String getComicId() {
		return comicId;
	}

	public void setComicId(String comicId) {
		this.comicId = comicId;
	}
	public int getChapter_index() {
		return chapter_index;
	}

	public void setChapter_index(int chapterIndex) {
		chapter_index = chapterIndex;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	public Chapter getCurrentChapter() {
		return currentChapter;
	}

	public void setCurrentChapter(Chapter currentChapter) {
		this.currentChapter = currentChapter;
	}
	public Comic getComic() {
		return comic;
	}

	public void setComic(Comic comic) {
		this.comic = comic;
	}
}
