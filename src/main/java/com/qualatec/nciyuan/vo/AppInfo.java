/*
 * Holds one downloadable app's listing data, filled either through setters or by createFromJSON,
 * which reads a JSON object key by key. The id, name, description, cover, download and image
 * accessors use the apk_ prefix while the fields use app_, so both names refer to the same values.
 * Version, version name and package are read from the keys version, version_name and package_name.
 * install_count is only ever set through its setter.
 */
package com.qualatec.nciyuan.vo;

import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.net.bean.JSONCreator;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo implements JSONCreator,Serializable{
	public static final String TAG=AppInfo.class.getSimpleName();

	private String app_id;
	private String app_name;
	private String recommend;
	private String app_desc;
	private String comic_author;
	private String app_cover_url;
	private String app_download_url;
	private long app_size;
	/**
	 * Starts as an empty array rather than null, and createFromJSON replaces it only when the JSON
	 * has a non-empty images array, so callers can iterate it without a null check.
	 */
	private String[] app_image_urls = new String[0];
	private String install_count;
	private String app_package = "";
	private String app_version;
	private String app_version_name;
	public String getApp_version() {
		return app_version;
	}
	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}
	public String getApp_version_name() {
		return app_version_name;
	}
	public void setApp_version_name(String app_version_name) {
		this.app_version_name = app_version_name;
	}
	public String getApp_package() {
		return app_package;
	}
	public void setApp_package(String app_package) {
		this.app_package = app_package;
	}
	public String getInstall_count() {
		return install_count;
	}
	public void setInstall_count(String install_count) {
		this.install_count = install_count;
	}
	public long getApp_size() {
		return app_size;
	}
	public void setApp_size(long app_size) {
		this.app_size = app_size;
	}
	public void setApk_id(String apk_id)
	{
		this.app_id=apk_id;
	}
	public void setApk_name(String apk_name)
	{
		this.app_name=apk_name;
	}
	public void setRecommend(String recommend)
	{
		this.recommend=recommend;
	}
	
	public void setApk_desc(String apk_desc)
	{
		this.app_desc=apk_desc;
	}
	public void setComic_author(String comic_author)
	{
		this.comic_author=comic_author;
	}
	public void setApk_cover_url(String apk_cover_url)
	{
		this.app_cover_url=apk_cover_url;
	}
	
	public void setApk_download_url(String apk_download_url)
	{
		this.app_download_url=apk_download_url;
	}
	
	public void setApk_image_urls(String[] apk_image_urls)
	{
		this.app_image_urls=apk_image_urls;
	}
	
	public String getApk_id()
	{
		return app_id;
	}
	public String getApk_name()
	{
		return app_name;
	}
	public String getRecommend()
	{
		return recommend;
	}
	public String getApk_desc()
	{
		return app_desc;
	}
	public String getComic_author()
	{
		return comic_author;
	}
	public String getApk_cover_url()
	{
		return app_cover_url;
	}
	public String getApk_download_url()
	{
		return app_download_url;
	}

	public String[] getApk_image_urls()
	{
		return app_image_urls;
	}
	/**
	 * Missing string keys become "" and a missing app_size becomes 0 through the opt* defaults, so
	 * no key is required; the whole object is logged first under this class's tag.
	 */
	@Override
	public void createFromJSON(JSONObject json) {
		Logger.d(TAG, "json="+json);
		app_cover_url=json.optString("app_cover_url");					
		
		app_desc=json.optString("app_desc");
		app_download_url=json.optString("app_download_url");
		app_id=json.optString("app_id");
		
		// Each images element should be an object holding app_image_url, e.g.
		// [{"app_image_url":"a"},{"app_image_url":"b"}] gives a two-element array. An element that
		// is not an object throws in getJSONObject, the exception is printed and that slot stays
		// null.
		JSONArray mArray=json.optJSONArray("images");
			if(mArray!=null&&mArray.length()>0)
			{
				int length=mArray.length();
				app_image_urls=new String[length];
				for(int i=0;i<length;i++)
				{
					try {
						JSONObject jsonObject=mArray.getJSONObject(i);
						app_image_urls[i]=jsonObject.optString("app_image_url");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		
		
		app_size=json.optLong("app_size");
		app_name=json.optString("app_name");
		comic_author=json.optString("comic_author");
		recommend=json.optString("recommend");
		app_version=json.optString("version");
		app_version_name=json.optString("version_name");
		app_package=json.optString("package_name");
	}
}
