/*
 * Persistent ORMLite row for one favorited comic, holding the reading position, owner, timestamps
 * and a sync flag. The state constants mark what a record is waiting on: a new object starts as
 * STATE_ADD and unsynced, with both timestamps taken at construction. update_time refreshes
 * modify_time, which getUpdate_time and getModify_time both return.
 */
package com.qualatec.nciyuan.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 收藏记录类
 *
 */
@DatabaseTable(tableName = "favorite")
public class Favorite {
	// 收藏记录状态
	public final static int STATE_DELETE = -1;// 删除 -1
	/**
	 * STATE_ADD is the default for new records; only setState moves a record to STATE_NORM or
	 * STATE_DELETE.
	 */
	public final static int STATE_ADD = 1;// 收藏动作 1
	public final static int STATE_NORM = 0;// 常态 0

	/**
	 * The key is never generated here; callers must set it with setId before the row is created.
	 */
	@DatabaseField(id = true)
	private String id;// 主键
	/**
	 * Required; with foreignAutoRefresh, ORMLite loads the full comic whenever the favorite is
	 * read.
	 */
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
	private Comic comic;
	// 上次看的章节
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Chapter last_read_chapter;
	// 阅读到的图片 id
	@DatabaseField(columnName = "image_id")
	private String image_id = "";
	// 用户id
	@DatabaseField
	private String user_id = "nciyuan";
	// 本地修改时间
	@DatabaseField
	private long modify_time = System.currentTimeMillis();
	// 本地创建时间
	@DatabaseField
	private long create_time = System.currentTimeMillis();
	// 是否已经同步
	@DatabaseField
	private boolean isAsynced = false;

	// 更新标识
	@DatabaseField
	private boolean has_update;// 有更新
	// 收藏状态（收藏、删除或常态）
	@DatabaseField
	private int state = STATE_ADD;

	public Favorite() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getModify_time() {
		return modify_time;
	}

	public void setModify_time(long modify_time) {
		this.modify_time = modify_time;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public boolean isAsynced() {
		return isAsynced;
	}

	public void setAsynced(boolean isAsynced) {
		this.isAsynced = isAsynced;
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

	public String getImage_id() {
		return image_id;
	}

	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}

	public String getUserId() {
		return user_id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Same value as getModify_time; there is no separate update field.
	 */
	public long getUpdate_time() {
		return modify_time;
	}

	public void update_time() {
		modify_time = System.currentTimeMillis();
	}

	public long getLast_look_time() {
		return last_look_time;
	}

	/**
	 * Has no DatabaseField annotation, so it lives only in memory and reads back as 0 on an object
	 * loaded by a query.
	 */
	private long last_look_time;

	public void update_look_time() {
		last_look_time = System.currentTimeMillis();
	}

	public boolean isHas_update() {
		return has_update;
	}

	public void setHas_update(boolean has_update) {
		this.has_update = has_update;
	}

	@Override
	public String toString() {
		String s = "comic_name->" + comic.getComic_name();
		s += "  chapter_name->" + last_read_chapter.getChapter_name();
		s += "  image_index->" + image_id;
		s += "  state->" + state;
		return s;
	}
}
