/*
 * In-memory reading progress: a chapter position, the page inside it and the chapter object
 * itself, serializable through java.io. It has no database mapping.
 */
package com.qualatec.nciyuan.vo;

import java.io.Serializable;

/**
 * 阅读进度
 *
 */
public class Mark implements Serializable {

	private int chapter_index;

	private int currentPage;

	private Chapter currentChapter;

	public int getChapter_index() {
		return chapter_index;
	}

	public void setChapter_index(int chapter_index) {
		this.chapter_index = chapter_index;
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

}
