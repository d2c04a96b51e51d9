/*
 * Runs one VAST load off the main thread as an AsyncTask. doLoad parses the URL with u, follows
 * ad.a() through VastLoader.fetch, and wraps the ad in an s under "videoAds". Exceptions are
 * returned as the result rather than thrown, so onPostExecute on the main thread can tell success,
 * null and each failure apart by type. It then notifies every listener on the owner, and the error
 * path reads the owner's lastResult that doLoad wrote.
 */
package com.adsmogo.interstitial.video.a;

import android.os.AsyncTask;

import com.adsmogo.util.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParserException;

final class VastLoadTask extends AsyncTask
{
	private VastLoader owner;
	private String url;

	VastLoadTask(VastLoader owner, String url)
	{
		this.owner = owner;
		this.url = url;
	}
	
	private Object doLoad()
	{
		try
		{
			String vastUrl = this.url;
			Object result = null;
			L.d("AdsMOGO SDK", "开始加载Vast....");
			u parser = new u();
			a ad = parser.a(vastUrl, null);
			// Stored before any check, so the error path in onPostExecute still has it when ad is
			// null or a later step throws.
			this.owner.lastResult = parser.a();
			if (ad != null)
			{
				if (ad.g())
				{
					throw new XmlPullParserException("Not a valid wrapper response.");
				}
				if (ad.a())
				{
					// Unix seconds replace both placeholder spellings; 1234567890123 ms gives
					// 1234567890.
					String timestamp = String.format("%d", Long.valueOf(System.currentTimeMillis() / 1000L));
					String path = ad.b().replace("[timestamp]", timestamp).replace("[TIMESTAMP]", timestamp);
					// fetch recurses on its own, so this one call follows the whole chain.
					ad = owner.fetch(path, ad);
				}
				// If fetch returned null, this call throws NullPointerException, and the generic
				// catch below turns it into an UNKNOWN_ERROR result.
				if(!ad.c())
				{
					throw new XmlPullParserException("No valid Media URL present");
				}
			
			}

			if (ad != null)
			{
				HashMap hashMap = new HashMap();
				ArrayList videoAds = new ArrayList();
				videoAds.add(ad);
				hashMap.put("videoAds", videoAds);
				result = new s(hashMap);
				L.d("AdsMOGO SDK", "加载Vast成功....");
			}
			
			// Null means u produced no ad; onPostExecute reports that with lastResult as the
			// message.
			return result;

		} catch (IOException ex)
		{
			L.e("AdsMOGO SDK", "加载Vast失败....");
			// Returned, not thrown, so onPostExecute can choose the e code by exception type.
			return ex;
		} catch (XmlPullParserException ex)
		{
			L.e("AdsMOGO SDK", "加载Vast失败....");
			return ex;
		} catch (Exception ex)
		{
			L.e("AdsMOGO SDK", "加载Vast失败....");
			return ex;
		}

	}
	
	@Override
	protected final Object doInBackground(Object[] params)
	{
		return doLoad();
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		c error = null;
		// An s result goes only to the success callback; it matches none of the branches below, so
		// error stays null.
		if ((result instanceof s))
		{
			Iterator iter = this.owner.listeners.iterator();
			while (iter.hasNext())
			{
				o listener = (o) iter.next();
				listener.a((s) result);
			}
		}
		if (result == null)
		{
			error = new c(g.LOAD, e.UNEXPECTED_LOADING_ERROR, this.owner.lastResult);
		} else if ((result instanceof XmlPullParserException))
		{
			((XmlPullParserException) result).printStackTrace();
			String message = ((XmlPullParserException) result).getMessage();
			if (message == null)
			{
				message = ((XmlPullParserException) result).toString();
			}
			error = new c(g.LOAD, e.UNEXPECTED_LOADING_ERROR, message);
			
		} else if ((result instanceof IOException))
		{
			((IOException) result).printStackTrace();
			String message = ((IOException) result).getMessage();
			if (message == null)
			{
				message = ((IOException) result).toString();
			}
			// Every IOException, not just timeouts, is reported with VAST_LOAD_TIMEOUT.
			error = new c(g.LOAD, e.VAST_LOAD_TIMEOUT, message);
		} else if ((result instanceof Exception))
		{
			((Exception) result).printStackTrace();
			error = new c(g.LOAD, e.UNKNOWN_ERROR, "Unknown error occurred.");
		}
		if (error != null)
		{
			// A D built from lastResult, with a q bound to the owner, is started before any
			// listener receives the failure.
			D d = new D(this.owner.lastResult);
			d.a(new q(this.owner, this.owner.lastResult));
			d.execute(new Integer[0]);
			i failure = new i(this.owner.context, error);
			Iterator iter = this.owner.listeners.iterator();
			while (iter.hasNext())
			{
				o listener = (o) iter.next();
				listener.a(failure);
			}
		}
	}
	
}
