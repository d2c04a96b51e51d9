/*
 * Holds the context, listeners and lastResult that VastLoadTask reads and writes, and starts one
 * new task per load call. fetch GETs a VAST document and parses it with u. While ad.a() is true it
 * substitutes the timestamp into ad.b() and recurses, so nested chains are followed to any depth
 * before c() is checked at each level.
 */
package com.adsmogo.interstitial.video.a;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 加载Vast数据.
 */
public final class VastLoader
{
	Context                context;
	/**
	 * Read by VastLoadTask.onPostExecute; each finished load notifies every listener added so far.
	 */
	ArrayList<o> listeners = new ArrayList();
	/**
	 * Overwritten by every parse, so after a chain it holds the innermost document's value.
	 */
	String                 lastResult;

	public VastLoader(Context context)
	{
		this.context = context;
	}
	
	final a fetch(String url, a ad) throws IOException, XmlPullParserException
	{
		InputStream inputStream = null;
		
		try
		{
			u parser = new u();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Both limits are 60 seconds.
			connection.setReadTimeout(60000);
			connection.setConnectTimeout(60000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.connect();
			inputStream = connection.getInputStream();
			ad = parser.a(inputStream, ad);
			this.lastResult = parser.a();
			if (ad == null)
			{
				return ad;
			}
		
			if (ad.g())
			{
				throw new XmlPullParserException("Not a valid wrapper response.");
			}
			
			// 包装广告，替换时间戳后加载其指向的Vast
			if (ad.a())
			{
				// Closed and nulled before recursing, so each level holds at most one open stream
				// and finally does not close it twice.
				inputStream.close();
				String timestamp = String.format("%d", Long.valueOf(System.currentTimeMillis() / 1000L));
				inputStream = null;
				ad = fetch(ad.b().replace("[timestamp]", timestamp).replace("[TIMESTAMP]", timestamp), ad);
			}
			
			if (!ad.c())
			{
				throw new XmlPullParserException("No valid Media URL present");
			}
		}
		finally
		{
			if ( inputStream != null)
			{
				inputStream.close();
			}
		}

		return ad;
	}

	public final void addListener(o listener)
	{
		this.listeners.add(listener);
	}

	/**
	 * Each call creates a new task, because an AsyncTask instance can execute only once.
	 */
	public final void load(String url)
	{
		new VastLoadTask(this, url).execute(new String[0]);
	}
	
}
