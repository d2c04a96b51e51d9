/*
 * Builds form-encoded parameter lists for the comic service's account, SMS, reading, comment
 * (tucao), favorite, sync and update calls, and hands each list to MessageUtil.sendMessage along
 * with an endpoint path. It returns the parsed JSON reply. Every method is static and keeps no
 * state: it creates a fresh list of BasicNameValuePair, adds fields under the exact keys the
 * server reads, and returns whatever sendMessage gives back. That value is null when the request
 * fails or the status is not 200. Only login and register wrap their work in try/catch, so a local
 * failure there, such as a null password, also ends as null instead of a thrown exception.
 */
package com.qualatec.nciyuan.net.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BusinessDataProcessing {
    /**
     * Sends the phone number under "phone" and the password Base64-encoded under "password". For
     * example, "abc" is sent as "YWJj". A null password throws inside the try, and the method
     * returns null without contacting the server.
     */
    public static JSONObject login(String userName, String password) {
    	List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
		JSONObject responce = null;
		try {
			// Base64 output is plain ASCII, so turning the bytes back into a String with utf-8
			// gives the same text. Despite its name, decodeStr holds the encoded form, not a
			// decoded one.
			byte[] bytes = Base64.encodeBase64(password.getBytes());
			String decodeStr = new String(bytes, "utf-8");
			dataList.add(new BasicNameValuePair("password", decodeStr));
			dataList.add(new BasicNameValuePair("phone", userName));
			responce = MessageUtil.sendMessage(dataList, "member/login");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responce;
    }
    
    /**
     * 短信验证接口
     * @param mobileNo
     * @param mt
     * @return
     */
    public static JSONObject sms(String mobileNo, String mt) {
    	// Passes both values through unchanged to comic/sms. No check is made here, so null or
    	// empty numbers reach the server as given.
    	List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
    	dataList.add(new BasicNameValuePair("mobileNo", mobileNo));
		dataList.add(new BasicNameValuePair("mt", mt));
		return MessageUtil.sendMessage(dataList,"comic/sms");
	}
    
	/**
	 * The username is sent as "tel", and the password gets the same Base64 step as in login. If
	 * the password is null, "tel" is already in the list, but the request is never sent and null
	 * is returned.
	 */
	public static JSONObject register(String username, String nickname, String password) {
		List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
		dataList.add(new BasicNameValuePair("tel", username));
		JSONObject responce = null;
		try {
			byte[] bytes = Base64.encodeBase64(password.getBytes());
			String decodeStr = new String(bytes, "utf-8");
			dataList.add(new BasicNameValuePair("password", decodeStr));
			dataList.add(new BasicNameValuePair("nickname", nickname));
			responce = MessageUtil.sendMessage(dataList, "member/register");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responce;
	}
	
    /**
     * The feedback text travels under the key "phone", so the server must read it from that field.
     */
    public static JSONObject sendFeedbackContent(String feedbackContent){
    	List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
		dataList.add(new BasicNameValuePair("phone", feedbackContent));
		return MessageUtil.sendMessage(dataList,"feedback");
    }
    
    public static JSONObject bookDetail(String bookid){
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("bookid", bookid));
        // bookid is the only parameter for comic/detail.
        return MessageUtil.sendMessage(dataList,"comic/detail");
    }
    
    public static JSONObject charpterRead(String charpterId){
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        // The chapter id goes out under the key "chapter_id" to comic/chapter.
        dataList.add(new BasicNameValuePair("chapter_id", charpterId));
        return MessageUtil.sendMessage(dataList,"comic/chapter");
    }
    
    public static JSONObject discoverTags(){
        // An empty list still yields a valid form entity with an empty body, so the POST goes out
        // with no parameters.
        return MessageUtil.sendMessage(new ArrayList<BasicNameValuePair>(),"comic/tag");
    }
	/**
	 * 发现标签书籍
	 * @param id
	 * @param index
	 * @return
	 */
    public static JSONObject discoverSearch(String id, int index, String key){
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("id", id));
        // The int page index becomes text by concatenation, for example 3 becomes "3". The search
        // text is sent under "keys", in the plural.
        dataList.add(new BasicNameValuePair("index", index + ""));
        dataList.add(new BasicNameValuePair("keys", key));
        return MessageUtil.sendMessage(dataList,"comic/search");
    }
    
    /**
     * 推荐页导航栏数据
     * @return
     */
    public static JSONObject recommendNav(){
        return MessageUtil.sendMessage(new ArrayList<BasicNameValuePair>(),"comic/recommend");
    }
    
    /**
     * 推荐页书籍封面数据
     * @return
     */
    public static JSONObject recommendBookcover(int index){
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        // Only the page index is sent. Paging through the recommend list means calling again with
        // the next index.
        dataList.add(new BasicNameValuePair("index", index + ""));
        return MessageUtil.sendMessage(dataList,"comic/recommendlist");
    }
    /**
     * 获取吐槽数据
     * @return
     */
    public static JSONObject getTucao(int image_id, int index){
    	List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
		// Both ints are sent as decimal strings, for example image_id 42 becomes "42".
		dataList.add(new BasicNameValuePair("image_id", image_id+""));
		dataList.add(new BasicNameValuePair("index", index+""));
		return MessageUtil.sendMessage(dataList,"comic/getTucao");
    }
    /**
     * 评论吐槽
     * @param content
     * @param image_id
     * @param user_id
     * @param x
     * @param y
     * @return
     */
    public static JSONObject addTucao(String content, int image_id, String user_id, int x, int y){
    	List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
		// Concatenating with "" turns a null content into the literal text "null" instead of
		// leaving it null. x and y are sent as decimal text beside image_id and user_id.
		dataList.add(new BasicNameValuePair("content", content+""));
		dataList.add(new BasicNameValuePair("user_id", user_id));
		dataList.add(new BasicNameValuePair("image_id", image_id+""));
		dataList.add(new BasicNameValuePair("x", x+""));
		dataList.add(new BasicNameValuePair("y", y+""));
		return MessageUtil.sendMessage(dataList,"comic/addTucao");
    }
    /**
     * 猜你喜欢
     * @return
     */
    public static JSONObject guessYouLike(String id){
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        // A single "id" parameter selects the guess list.
        dataList.add(new BasicNameValuePair("id", id ));
        return MessageUtil.sendMessage(dataList,"comic/guess");
    }
    
    public static JSONObject synchronize(String user_id, String recentList, String favoriteList){
    	List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
    	// recentList goes under "read_list" and favoriteList under "faverite_list", spelled
    	// exactly as the server key must match.
    	dataList.add(new BasicNameValuePair("user_id", user_id));
        dataList.add(new BasicNameValuePair("read_list", recentList));
        dataList.add(new BasicNameValuePair("faverite_list", favoriteList));
        return MessageUtil.sendMessage(dataList,"comic/synch");
    }
    /**
     * 收藏书籍
     * @param id
     * @param tag
     * @param type
     * @return
     */
    public static JSONObject addFavorite(String id, String tag, String type, String user_id, String charpterId, String chapterName, String image_id){
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        // Six keys are always added, even when their values are null. Note that chapter name is
        // added before chapter id, although the parameter order is the reverse.
        dataList.add(new BasicNameValuePair("bookid", id));
        dataList.add(new BasicNameValuePair("tag", tag));
        dataList.add(new BasicNameValuePair("type", type));
        dataList.add(new BasicNameValuePair("user_id", user_id));
        dataList.add(new BasicNameValuePair("last_read_chapter_name", chapterName));
        dataList.add(new BasicNameValuePair("last_read_chapter_id", charpterId));
        // image_id is left out of the request entirely when null, rather than sent with an empty
        // value.
        if(image_id != null){
            dataList.add(new BasicNameValuePair("image_id", image_id));
        }
        return MessageUtil.sendMessage(dataList,"comic/favorite");
    }
	/**
	 * 获取书籍是否更新
	 * @param books
	 * @return
	 */
    public static JSONObject comicUpdate(String books){
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        // The caller's string is sent unchanged under "arr", together with a fixed "userid" field.
        dataList.add(new BasicNameValuePair("arr", books));
        dataList.add(new BasicNameValuePair("userid", ""));
        return MessageUtil.sendMessage(dataList,"comic/comicUpdate");
    }
    
}
