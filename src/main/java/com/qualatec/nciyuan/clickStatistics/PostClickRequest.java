/*
 * Request message that reports clicks on a comic: getType tags it with the comic click add message
 * type, and getParams turns the book id and number into a JSON body.
 */
package com.qualatec.nciyuan.clickStatistics;

import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.MessagType;

import org.json.JSONObject;

public class PostClickRequest extends BaseRequestMessage {

    private String bookId;
    private String number;

    public PostClickRequest(String bookId, String number) {
        this.bookId = bookId;
        this.number = number;
    }

    @Override
    public MessagType getType() {
        return MessagType.req_comic_click_add;
    }

    @Override
    public String getParams() {
        // If either put throws, the partly filled object is dropped and an empty JSON object
        // string is returned, so the body is never null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("comic_id",bookId);
            jsonObject.put("number",number);
        } catch (Exception e) {
            jsonObject = new JSONObject();
        }
        return  jsonObject.toString();
    }
}
