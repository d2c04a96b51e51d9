/*
 * Parses a chapter reply by handing the whole JSON object to a new Chapter; getChapter returns
 * null until createFromJSON runs.
 */
package com.qualatec.nciyuan.net.bean;

import com.qualatec.nciyuan.vo.Chapter;

import org.json.JSONObject;

/**
 * 获取章节（含图片列表）返回结果
 *
 */
public class GetChapterComicResult extends BaseResponseMessage {

	public final static String TAG = GetChapterComicResult.class.getSimpleName();

	private Chapter chapter;

	public Chapter getChapter() {
		return chapter;
	}

	@Override
	public void createFromJSON(JSONObject json) {
		chapter = new Chapter();
		chapter.createFromJSON(json);
	}

}
