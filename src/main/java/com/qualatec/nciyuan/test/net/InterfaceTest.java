/*
 * Calls static request methods of BusinessDataProcessing with fixed arguments and logs, under TAG,
 * the called signature, the parameters and the returned JSONObject. Nothing is asserted, so a test
 * fails only if a call throws. Every test except testRegister calls toString on the result
 * unchecked, so a null response fails it with a NullPointerException.
 */
package com.qualatec.nciyuan.test.net;

import android.test.AndroidTestCase;
import android.util.Log;

import com.qualatec.nciyuan.net.util.BusinessDataProcessing;

import org.json.JSONObject;

/**
 * 网络请求测试
 */
public class InterfaceTest extends AndroidTestCase {
    /**
     * Log tag for every message in this class, the simple class name "InterfaceTest".
     */
    public static final String TAG = InterfaceTest.class.getSimpleName();

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * 测试登录的网络请求
     */
    public void testLogin() {
        String userName = "10000000000";
        String password = "12345678";
        // login takes the user name and password as plain strings and returns its reply as a
        // JSONObject.
        JSONObject result = BusinessDataProcessing.login(userName,password);

        Log.d(TAG, "方法：public static JSONObject login(String userName,String password) ");
        Log.d(TAG, "参数：userName-" + userName + "  " + "password-" + password);
        Log.d(TAG, "结果：" + result.toString());
    }

    /**
     * 测试短信的网络请求
     */
    public void testSMS() {
        String mobileNo = "1000000abcd";
        String mt = "65fadfdaf";
        // sms gets both arguments exactly as written here; this test does not check their format.
        JSONObject result = BusinessDataProcessing.sms(mobileNo,mt);

        Log.d(TAG, "方法：public static JSONObject sms(String mobileNo, String mt) ");
        Log.d(TAG, "参数：mobileNo-" + mobileNo + "  " + "mt-" + mt);
        Log.d(TAG, "结果：" + result.toString());
    }

    /**
     * 测试注册的网络请求
     */
    public void testRegister() {
        String username = "10000000001";
        String nickname = "testnickafdafga";
        String password = "123456789";
        // register takes three strings in the order user name, nickname, password.
        JSONObject result = BusinessDataProcessing.register(username,nickname,password);

        Log.d(TAG, "方法：public static JSONObject register(String username, String nickname,String password)");
        Log.d(TAG, "参数：username-" + username + "  " + "nickname-testnickfffffff" + "  " + "password-" + password);
        // A null result is logged as "null" rather than dereferenced, so register returning null
        // still lets this test pass.
        Log.d(TAG, "结果：" + (result==null ? null : result.toString()) );
    }

    /**
     * 测试提交反馈意见的网络请求
     */
    public void testSendFeedbackContent() {
        String feedbackContent = "放大放大发的放大";
        JSONObject result = BusinessDataProcessing.sendFeedbackContent(feedbackContent);

        Log.d(TAG, "方法：public static JSONObject sendFeedbackContent(String feedbackContent)");
        Log.d(TAG, "参数：feedbackContent-" + feedbackContent);
        Log.d(TAG, "结果：" + result.toString());
    }

    /**
     * 测试 发现页的网络请求
     */
    public void testDiscoverTags(){
        // discoverTags and recommendNav take no arguments, so their parameter line is logged
        // empty.
        JSONObject result = BusinessDataProcessing.discoverTags();

        Log.d(TAG, "方法：public static JSONObject discoverTags()");
        Log.d(TAG, "参数：");
        Log.d(TAG, "结果：" + result.toString());
    }

    /**
     * 测试 发现页标签搜索的网络请求
     */
    public void testDiscoverSearch(){
        String id = "112";
        int index = 0;
        String key = "小小";

        // discoverSearch takes the tag id as a String, an int index and the search keyword.
        JSONObject result = BusinessDataProcessing.discoverSearch(id,index,key);

        Log.d(TAG, "方法：public static JSONObject discoverSearch(String id, int index, String key)");
        Log.d(TAG, "参数：id-0  index-0  key-太阳");
        Log.d(TAG, "结果：" + result.toString());
    }

    /**
     * 测试 推荐导航的网络请求
     */
    public void testRecommendNav(){
        JSONObject result = BusinessDataProcessing.recommendNav();

        Log.d(TAG, "方法：public static JSONObject recommendNav()");
        Log.d(TAG, "参数：");
        Log.d(TAG, "结果：" + result.toString());
    }

    /**
     * 测试 recommendBookcover 的网络请求
     */
    public void testRecommendBookcover(){
        int index = 2;

        // Unlike discoverSearch, recommendBookcover takes only an int index, here 2.
        JSONObject result = BusinessDataProcessing.recommendBookcover(index);

        Log.d(TAG, "方法：public static JSONObject recommendBookcover(int index) ");
        Log.d(TAG, "参数：index-0");
        Log.d(TAG, "结果：" + result.toString());
    }

    /**
     * 猜你喜欢的网络请求
     */
    public void testGuessYouLike(){
        String id = "0";

        // guessYouLike takes its id as a String, here "0", not an int.
        JSONObject result = BusinessDataProcessing.guessYouLike(id);

        Log.d(TAG, "方法：public static JSONObject guessYouLike(String id)");
        Log.d(TAG, "参数：id-" + id);
        Log.d(TAG, "结果：" + result.toString());

    }

    /**
     * 测试bookDetail的网络请求
     */
    public void testBookDetail(){
        String bookId = "227";

        // bookDetail takes the book id as a String, not a number.
        JSONObject result = BusinessDataProcessing.bookDetail(bookId);

        Log.d(TAG, "方法：public static JSONObject bookDetail(String bookid)");
        Log.d(TAG, "参数：id-" + bookId);
        Log.d(TAG, "结果：" + result.toString());

    }

    /**
     * 测试 charpterRead 的网络请求
     */
    public void testCharpterRead(){
        String charpterId = "659";

        JSONObject result = BusinessDataProcessing.charpterRead(charpterId);

        Log.d(TAG, "方法：public static JSONObject charpterRead(String charpterId)");
        Log.d(TAG, "参数：charpterId-658");
        Log.d(TAG, "结果：" + result.toString());
    }

    /**
     * Empty body: this test makes no request and always passes.
     */
    public void testFavorite(){

    }
}
