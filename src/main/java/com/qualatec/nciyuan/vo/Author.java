/*
 * Author id, name and comic count, read from a JSON object and carried between Android components
 * as a Parcelable.
 */
package com.qualatec.nciyuan.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualatec.nciyuan.net.bean.JSONCreator;

import org.json.JSONObject;

public class Author implements JSONCreator,Parcelable {
	
	private static final long serialVersionUID = -3954406861335694432L;
	
	/**
	 * Reads id, name and count in exactly the order writeToParcel writes them; changing one side
	 * without the other mixes up the values.
	 */
	public static final Parcelable.Creator<Author> CREATOR = new Parcelable.Creator<Author>() {
		public Author createFromParcel(Parcel source) {
			Author author=new Author();
			author.author_id=source.readString();
			author.author_name=source.readString();
			author.comic_num=source.readInt();
			return author;
		}

		public Author[] newArray(int size) {
			return new Author[size];
		}
	};
	
	private String author_id;
	private String author_name;
	private int comic_num;
	public String getAuthor_id() {
		return author_id;
	}
	
	public String getAuthor_name() {
		return author_name;
	}
	
	public int getComic_num() {
		return comic_num;
	}

	/**
	 * The count comes from the key author_comic_num and is 0 when absent; missing strings become
	 * "".
	 */
	@Override
	public void createFromJSON(JSONObject json) {
		author_id=json.optString("author_id");
		author_name=json.optString("author_name");
		comic_num=json.optInt("author_comic_num");
	}

	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(author_id);
		dest.writeString(author_name);
		dest.writeInt(comic_num);
	}
}
