/*
 * Models a comic with its metadata, author, latest chapter and chapter list, built mainly by
 * createFromJSON from a server JSON object. The raw JSON is kept in contents, one of only three
 * fields ORMLite stores (with comic_id and cover_url_s). After loading from the database,
 * refreshFromContents re-parses contents to restore the rest. setLast_chapter also rewrites
 * contents so that a later reparse keeps the change. The class is Parcelable, and writeToParcel
 * and CREATOR must keep the same field order.
 */
package com.qualatec.nciyuan.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.nciyuan.net.bean.JSONCreator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "comic")
public class Comic implements Parcelable,JSONCreator {

	private static final long serialVersionUID = -84606304474175038L;

	public static final String TAG=Comic.class.getSimpleName();
	/**
	 * Primary key of the comic table; getId/setId and getComic_id/setComic_id all read and write
	 * this one field.
	 */
	@DatabaseField(id=true)
	private String comic_id="";//漫画id
	/**
	 * Full JSON text of the last object given to createFromJSON, stored in the database so the
	 * whole comic can be rebuilt from it.
	 */
	@DatabaseField
	private String contents="";//原始返回的json数据
	private String cover_url="";//漫画封面url
	@DatabaseField
	private String cover_url_s="";
	private String cover_url_l="";
	private String comic_name="";//漫画名称
	private Author author=null;//作者
	private String info="";//漫画信息
	private String hot="";//热度
	/**关于漫画的一些描述**/
	private boolean sign=false;//签约
	private boolean norm=false;//完本
	private boolean single=false;//单行本
	private boolean match=false;//大赛热门入围
	private boolean accredit=false;//已有授权（暂不支持交易）
	private boolean hatch=false;//腹黑赞赏计划
	
	private String recommended="";
	private int fetching=0;
	private String description="";//漫画简介
	/**
	 * A new object has "1", but createFromJSON overwrites it with "" when the JSON has no
	 * read_order key.
	 */
	private String read_order="1";//阅读顺序
	private String grade="";
	/**
	 * Set to an empty Chapter here, and createFromJSON creates a new one before reading, so
	 * getLast_update_chapter can dereference it after either.
	 */
	private Chapter last_chapter=new Chapter();//最新的章节
	private String comic_size="";
	private String last_update_time;//最近更新时间
	private String favorite_total;//收藏总数
	/**
	 * setCharpters and the parcel creator replace this list, while createFromJSON clears and
	 * refills it in place, so a list taken earlier from getChapters sees the new chapters.
	 */
	private List<Chapter> charpters=new ArrayList<Chapter>();//章节列表
	private int objType=0;
	public String getFavorite_total() {
		return favorite_total;
	}
	public void setFavorite_total(String favorite_total) {
		this.favorite_total = favorite_total;
	}
	public String getId() {
		return comic_id;
	}
	
	public void setId(String id)
	{
		this.comic_id=id;
	}
	
	
	public String getCoverUrl() {
		return cover_url;
	}
	
	public void setCoverUrl(String coverUrl)
	{
		this.cover_url=coverUrl;
	}
	
	public String getCover_url_l() {
		return cover_url_l;
	}
	
	public void setCover_url_l(String cover_url_l)
	{
		this.cover_url_l=cover_url_l;
	}
	
	
	public String getName() {
		return comic_name;
	}
	
	public void setName(String name)
	{
		this.comic_name=name;
	}
	public String getComic_id() {
		return comic_id;
	}
	public void setComic_id(String comic_id) {
		this.comic_id = comic_id;
	}
	public String getComic_name() {
		return comic_name;
	}
	public void setComic_name(String comic_name) {
		this.comic_name = comic_name;
	}
	public String getRecommended() {
		return recommended;
	}
	public void setRecommended(String recommended) {
		this.recommended = recommended;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getHot() {
		return hot;
	}
	public void setHot(String hot) {
		this.hot = hot;
	}
	public String getCover_url() {
		return cover_url;
	}
	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}
	
	public String getCover_url_s() {
		return cover_url_s;
	}
	public void setCover_url_s(String cover_url_s) {
		this.cover_url_s = cover_url_s;
	}
		
	public Author getAuthor() {
		return author;
	}
	
	public boolean isSign() {
		return sign;
	}
	public boolean isNorm() {
		return norm;
	}
	public boolean isSingle() {
		return single;
	}
	public boolean isMatch() {
		return match;
	}
	public boolean isAccredit() {
		return accredit;
	}
	public boolean isHatch() {
		return hatch;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getRead_order() {
		return read_order;
	}
	public void setRead_order(String read_order) {
		this.read_order = read_order;
	}
	public String getGrade() {
		return grade;
	}
	
	public void setGrade(String grade)
	{
		this.grade=grade;
	}
	public Chapter getLast_chapter() {
		return last_chapter;
	}
	
	public String getLast_update_chapter()
	{
		return last_chapter.getChapter_name();
	}
	public int getObjType()
	{
		return objType;
	}
	public void setObjType(int type)
	{
		this.objType=type;
	}
	/**
	 * Besides replacing the field, patches contents: parses it, stores {chapter_id, chapter_name}
	 * under last_chapter and serializes it again, so a later refreshFromContents keeps this
	 * chapter, with only those two keys. If contents does not parse, e.g. before createFromJSON
	 * has filled it, the exception is printed and contents is unchanged while the field is still
	 * updated.
	 */
	public void setLast_chapter(Chapter chap) {
		this.last_chapter=chap;
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(contents);
			JSONObject chapjsonObject=new JSONObject();
			chapjsonObject.put("chapter_id",chap.getChapter_id());
			chapjsonObject.put("chapter_name",chap.getChapter_name());
			jsonObject.put("last_chapter",chapjsonObject);
			contents=jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public String getComic_size() {
		return comic_size;
	}
	public void setComic_size(String comic_size) {
		this.comic_size = comic_size;
	}

	public String getLast_update_time() {
		return last_update_time;
	}

	public void setLast_update_time(String last_update_time) {
		this.last_update_time = last_update_time;
	}
	public List<Chapter> getChapters()
	{
		return charpters;
	}
	public void setCharpters(List<Chapter> charpters)
	{
		this.charpters=charpters;
	}
	
	public String getContents() {
		return contents;
	}
	public int getFetching() {
		return fetching;
	}
	public void setFetching(int fetching) {
		this.fetching = fetching;
	}
	/**
	 * Rebuilds every JSON-derived field from contents, as needed after loading a row where only
	 * comic_id, contents and cover_url_s were stored. A contents string that fails to parse is
	 * printed and leaves the fields as they were.
	 */
	public void refreshFromContents()
	{
		try {
			createFromJSON(new JSONObject(getContents()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 将漫画对象的所有参数转换为字符串
	 * 
	 */
	public String toString()
	{
		// Walks every declared field, static ones included, by reflection and maps each name to
		// value.toString(). If any read or conversion throws, for instance on a field whose value
		// is null, the partial object is dropped and "{}" is returned.
		JSONObject jObject = new JSONObject();
		try {
			Class<?> cls=Comic.class;
			Field[] fields = cls.getDeclaredFields();
			for(Field f:fields)
			{
				f.setAccessible(true);
				jObject.put(f.getName(),f.get(this).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			jObject= new JSONObject();
		}
		return jObject.toString();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * CREATOR reads in exactly this order: author, then the string fields, the chapter list, the
	 * last chapter, and the six flags boxed as Boolean. objType and fetching are not written, so a
	 * parcelled copy has both at 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(author);
		dest.writeString(cover_url);
		dest.writeString(cover_url_s);
		dest.writeString(cover_url_l);
		dest.writeString(hot);
		dest.writeString(comic_id);
		dest.writeString(info);
		dest.writeString(comic_name);
		dest.writeString(recommended);
		dest.writeString(grade);
		dest.writeString(favorite_total);
		dest.writeString(comic_size);
		dest.writeString(description);
		dest.writeString(read_order);
		dest.writeString(contents);
		dest.writeString(last_update_time);
		dest.writeList(charpters);
		dest.writeParcelable(last_chapter, flags);
		dest.writeValue(Boolean.valueOf(sign));
		dest.writeValue(Boolean.valueOf(norm));
		dest.writeValue(Boolean.valueOf(single));
		dest.writeValue(Boolean.valueOf(match));		
		dest.writeValue(Boolean.valueOf(accredit));
		dest.writeValue(Boolean.valueOf(hatch));
	}
	public static Parcelable.Creator<Comic> CREATOR = new Parcelable.Creator<Comic>() {
		public Comic createFromParcel(Parcel source) {
			Comic book = new Comic();
			book.author=(Author)source.readSerializable();
			book.cover_url=source.readString();
			book.cover_url_s=source.readString();
			book.cover_url_l=source.readString();
			book.hot=source.readString();
			book.comic_id=source.readString();
			book.info=source.readString();
			book.comic_name=source.readString();
			book.recommended=source.readString();
			book.grade=source.readString();
			book.favorite_total=source.readString();
			book.comic_size=source.readString();
			book.description=source.readString();
			book.read_order=source.readString();
			book.contents=source.readString();
			book.last_update_time=source.readString();
			// readArrayList needs a class loader to recreate the list elements, so Chapter's is
			// passed.
			book.charpters=source.readArrayList(Chapter.class.getClassLoader());
			book.last_chapter=source.readParcelable(Chapter.class.getClassLoader());
			// The flags come back as Boolean objects and are unboxed on assignment, matching the
			// writeValue calls.
			book.sign=(Boolean) source.readValue(Boolean.class.getClassLoader());
			book.norm=(Boolean) source.readValue(Boolean.class.getClassLoader());
			book.single=(Boolean) source.readValue(Boolean.class.getClassLoader());
			book.match=(Boolean) source.readValue(Boolean.class.getClassLoader());
			book.accredit=(Boolean) source.readValue(Boolean.class.getClassLoader());
			book.hatch=(Boolean) source.readValue(Boolean.class.getClassLoader());
			return book;
		}

		public Comic[] newArray(int size) {
			return new Comic[size];
		}
	};


	/**
	 * Replaces the state from a server object: missing strings become "", missing ints 0 and
	 * missing flags false through the opt* defaults. match is read from the key dsrw and hatch
	 * from fhzp.
	 */
	@Override
	public void createFromJSON(JSONObject json) {
		contents=json.toString();
		// A new Author is always created, so getAuthor is non-null after parsing even when the
		// author key is absent; its fields then stay unset.
		author=new Author();
		if(json.optJSONObject("author")!=null)
		{
			author.createFromJSON(json.optJSONObject("author"));
		}
		
		objType=json.optInt("obj_type");
		fetching=json.optInt("fetching");
		 cover_url=json.optString("cover_url");
		 cover_url_s=json.optString("cover_url_s");
		 cover_url_l=json.optString("cover_url_l");
		   hot=json.optString("hot");
		   comic_id=json.optString("comic_id");
		   info=json.optString("info");
		   comic_name=json.optString("comic_name");
		   recommended=json.optString("recommended");
		   last_update_time=json.optString("last_update_time");
		 favorite_total=json.optString("favorite_total");
		   sign=json.optBoolean("sign");
		   norm=json.optBoolean("norm");
		   single=json.optBoolean("single");
		   match=json.optBoolean("dsrw");
		   accredit=json.optBoolean("accredit");
		   hatch=json.optBoolean("fhzp");
		   grade=json.optString("grade");
		   last_chapter=new Chapter();
		 JSONObject chapjson=   json.optJSONObject("last_chapter");
		 if(chapjson!=null)
		 {
			 last_chapter.createFromJSON(chapjson);
		 }
		 
		 comic_size=json.optString("comic_size");
		 description=json.optString("description");
		 read_order=json.optString("read_order");
		// With a chapter_list, the old chapters are cleared and each element is parsed into a new
		// Chapter in order. Without one, the existing list is kept and cover_url_s takes
		// cover_url, e.g. cover_url "x" and cover_url_s "y" both end as "x".
		JSONArray array= json.optJSONArray("chapter_list");
		if(array!=null)
		{
			charpters.clear();
			int length=array.length();
			for (int i = 0; i < length; i++) {
				Chapter snap = new Chapter();
				JSONObject json_i = array.optJSONObject(i);
				snap.createFromJSON(json_i);
				charpters.add(snap);
			}
		}else
		{
			cover_url_s=cover_url;
		}
	}
}
