package com.qualatec.nciyuan.net.bean;

/**
 * 根据图片真实的key和段落index获取弹幕.
 * 
 */
public class SearchesTucaoByImage extends BaseRequestMessage {
	public static final String TAG = SearchesTucaoByImage.class.getSimpleName();
	private String image_id = "";
	private int index = 0;

	@Override
	public MessagType getType() {

		return null;
	}

	@Override
	public String getParams() {

		return null;
	}

	/**
	 * @return the image_id
	 */
	public String getImage_id() {
		return image_id;
	}

	/**
	 * @param image_id the image_id to set
	 */
	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

}
