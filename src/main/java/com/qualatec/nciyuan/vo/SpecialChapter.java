/*
 * Lightweight copy of a chapter's id, name and type plus its position in a list; getInfo fills all
 * four fields from a Chapter and the index the caller supplies.
 */
package com.qualatec.nciyuan.vo;

/**
 * 特殊章节类
 *
 */
public class SpecialChapter {
	private String chapter_id;

	private String chapter_name;

	private int type;// 类型

	private int chapter_index;

	public String getChapter_name() {
		return chapter_name;
	}

	public void setChapter_name(String chapter_name) {
		this.chapter_name = chapter_name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getChapter_id() {
		return chapter_id;
	}

	public void setChapter_id(String chapter_id) {
		this.chapter_id = chapter_id;
	}

	public int getChapter_index() {
		return chapter_index;
	}

	public void setChapter_index(int chapter_index) {
		this.chapter_index = chapter_index;
	}

	/**
	 * Overwrites every field, so reusing one instance replaces earlier data; a null chapter throws
	 * before any field is set.
	 */
	public void getInfo(Chapter chapter, int index) {
		chapter_id = chapter.getChapter_id();
		chapter_index = index;
		chapter_name = chapter.getChapter_name();
		type = chapter.getType();
	}

}
