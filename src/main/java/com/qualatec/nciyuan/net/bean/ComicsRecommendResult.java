/*
 * Parses recommended elements from the "elements" array into a map keyed by each Element's index,
 * and moves that map across a Parcel. writeToParcel writes only the map, and CREATOR builds a
 * fresh result and reads the map back into it.
 */
package com.qualatec.nciyuan.net.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.vo.Element;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "UseSparseArrays", "ParcelCreator" })
public class ComicsRecommendResult extends BaseResponseMessage implements Parcelable{

	public static final String TAG=ComicsRecommendResult.class.getSimpleName();
	
	public static final Creator<ComicsRecommendResult> CREATOR = new Creator<ComicsRecommendResult>() {
		@SuppressWarnings("unchecked")
		@Override
		public ComicsRecommendResult createFromParcel(Parcel source) {
			ComicsRecommendResult result=new ComicsRecommendResult();
			// The map's contents are restored with the class loader that HashMap was loaded from.
			result.elements=(HashMap<Integer, Element>) source.readHashMap(HashMap.class.getClassLoader());
			return result;
		}

		@Override
		public ComicsRecommendResult[] newArray(int size) {
			return new ComicsRecommendResult[size];
		}
	};
	
	HashMap<Integer, Element> elements=new HashMap<Integer, Element>();

	public HashMap<Integer, Element> getElements() {
		return elements;
	}
	@Override
	public void createFromJSON(JSONObject json) {
		
		Logger.d(TAG, "json="+json.toString());
		JSONArray array=json.optJSONArray("elements");
		if(array!=null)
		{
			int size=array.length();
			
			for (int i = 0; i < size; i++) {
				try {
					JSONObject obj=array.getJSONObject(i);
					Element el=new Element();
					el.createFromJSON(obj);
					// Elements that share an index replace earlier ones, so the map keeps the last
					// element for each index.
					elements.put(el.getIndex(), el);
					
				} catch (JSONException e) {
					// A malformed entry is logged and skipped, and the loop moves on to the next
					// one.
					e.printStackTrace();
				}
			}
		}
		
	}
	@Override
	public int describeContents() {
		// 0 tells Android the parcel holds no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(elements);
		
	}

}
