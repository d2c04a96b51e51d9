/*
 * Comic chapter model filled from server JSON, stored in the ORMLite table "chapter" and passed
 * between components as a Parcelable. Only chapter_id, comic_id and contents are database columns;
 * contents keeps the raw JSON so that refreshFromContens can rebuild the name, type, sizes and
 * image list after a load. comic_id is never read from JSON and comes only from setComic_id or a
 * parcel.
 */
package com.qualatec.nciyuan.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.nciyuan.net.bean.JSONCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "chapter")
public class Chapter implements Parcelable,JSONCreator {

	private static final long serialVersionUID = 5237610658315047321L;

	public static final String TAG=Chapter.class.getSimpleName();
	@DatabaseField(id=true)
	private String chapter_id="";//章节id
	@DatabaseField
	private String comic_id="";//所属漫画id
	@DatabaseField
	private String contents="";//原始返回的json数据
	/**
	 * Not columns: after a database load these hold their defaults until refreshFromContens runs.
	 */
	private String chapter_name="";//章节名称
	private int type=0;//章节类型：0 普通，1 番外
	private int image_num=0;//图片数量
	private long chapter_size=0;//章节大小（字节）
	private List<ComicImage> image_list=new ArrayList<ComicImage>();//图片列表

	public String getChapter_id() {
		return chapter_id;
	}
	public String getChapter_name() {
		return chapter_name;
	}
	public void setComic_id(String comic_id) {
		this.comic_id = comic_id;
	}
	public int getType() {
		return type;
	}
	public int getImage_num() {
		return image_num;
	}
	public long getChapter_size() {
		return chapter_size;
	}
	public List<ComicImage> getImage_list() {
		return image_list;
	}
	public String getContents() {
		return contents;
	}
	/**
	 * 由保存的原始json数据重建章节（数据库只保存id和原始数据）
	 */
	public void refreshFromContens()
	{
		// An empty or malformed contents makes the JSONObject constructor throw; the exception is
		// printed and the chapter keeps its current fields.
		try {
			createFromJSON(new JSONObject(getContents()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in createFromParcel field by field.
		dest.writeString(chapter_id);
		dest.writeString(comic_id);
		dest.writeString(contents);
		dest.writeString(chapter_name);
		dest.writeInt(type);
		dest.writeInt(image_num);
		dest.writeLong(chapter_size);
		dest.writeList(image_list);
	}
	public static final Parcelable.Creator<Chapter> CREATOR = new Parcelable.Creator<Chapter>() {
		@SuppressWarnings("unchecked")
		public Chapter createFromParcel(Parcel source) {
			Chapter chapter = new Chapter();
			chapter.chapter_id=source.readString();
			chapter.comic_id=source.readString();
			chapter.contents=source.readString();
			chapter.chapter_name=source.readString();
			chapter.type=source.readInt();
			chapter.image_num=source.readInt();
			chapter.chapter_size=source.readLong();
			// ComicImage's class loader lets the list's entries be rebuilt from the parcel.
			chapter.image_list=source.readArrayList(ComicImage.class.getClassLoader());
			return chapter;
		}

		public Chapter[] newArray(int size) {
			return new Chapter[size];
		}
	};

	@Override
	public void createFromJSON(JSONObject json) {
		// Keeps the whole object so the chapter can later be rebuilt from the database.
		contents=json.toString();
		chapter_id=json.optString("chapter_id");
		chapter_name=json.optString("chapter_name");
		type=json.optInt("type");
		image_num=json.optInt("image_num");
		chapter_size=json.optLong("chapter_size");
		// Cleared first, so parsing again replaces the images instead of appending.
		image_list.clear();
		JSONArray array=json.optJSONArray("image_list");
		if(array!=null)
		{
			int length=array.length();
			for (int i = 0; i < length; i++) {
				ComicImage image=new ComicImage();
				image.createFromJSON(array.optJSONObject(i));
				// Each image is tagged with this chapter's id, which is why chapter_id must be
				// parsed before the loop.
				image.setChapter_id(chapter_id);
				image_list.add(image);
			}
		}
	}
}
