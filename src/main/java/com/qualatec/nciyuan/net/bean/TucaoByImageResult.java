/*
 * Parses a response payload into an image id plus a list of Tucao entries, which the getters then
 * expose; each array element is built by Tucao.createFromJSON.
 */
package com.qualatec.nciyuan.net.bean;

import com.qualatec.nciyuan.vo.Tucao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TucaoByImageResult extends BaseResponseMessage {
    private String image_id;
    /**
     * The list is never cleared, so a second createFromJSON call appends to the entries already
     * here.
     */
    private List<Tucao> tucao_list = new ArrayList<Tucao>();

    public String getImage_id() {
        return image_id;
    }

    public List<Tucao> getTucao_list() {
        return tucao_list;
    }

    @Override
    public void createFromJSON(JSONObject json) {
        image_id = json.optString("image_id");
        JSONArray array = json.optJSONArray("tucao_list");
        // A missing or non-array tucao_list leaves the list empty.
        if (array != null) {
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject tuca = null;
                try {
                    tuca = array.getJSONObject(i);
                    Tucao tucao = new Tucao();
                    tucao.createFromJSON(tuca);
                    tucao_list.add(tucao);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
