/*
 * Sends form-encoded POST requests to the comic backend and turns each 200 reply body into a
 * JSONObject; it also downloads images to files. Every request builds a new HttpClient with
 * getHttpClient, posts to a base address plus an optional path, reads the body through
 * getStreamAsString and parses it. For all sendMessage variants, a non-200 status or any exception
 * yields null. The overloads differ in input (a raw pair list or a BaseRequestMessage) and in base
 * address. The list form appends to SERVICE_URL, the message-with-path form appends to
 * SERVICE_url, and the rest post to fixed addresses. Nothing is shared between calls except the
 * static constants.
 */
package com.qualatec.nciyuan.net.util;

import android.util.Log;

import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.util.MD5Class;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class MessageUtil {
    public static final String TAG = MessageUtil.class.getName();

    /**
     * Read once at class initialization from the "nciyuan.server" system property, falling back to
     * the built-in default, then extended with "/cartoon-mobile/services". Setting the property
     * after this class has loaded has no effect.
     */
    public static final String SERVICE_url = System.getProperty("nciyuan.server", "http://api.comic-service.example") + "/cartoon-mobile/services";
    
    /**
     * Differs from SERVICE_url only in letter case and adds "/comic/service". Callers' paths are
     * appended with no separator, so any slash must be part of the path passed in.
     */
    private static final String SERVICE_URL = SERVICE_url + "/comic/service";
    public static final String SERVICE_SUBJECT = SERVICE_url + "/subjectcolumn/getlist";
    public static final String SERVICE_GAME = "";
    public static final String SERVICE_SUJECT_SEARCH = SERVICE_url + "/subjectcolumn/indetail";
    public static final String SERVICE_IMAGEURL = "http://api.comic-service.example/cartoon-mobile/services/image/headupload";
    public static final String cfg_img_domain = "http://img.comic-cdn.example/comics";
    public static final String cfg_img_domain_test = "http://img.comic-cdn.example/comics";

    // HTTP methods, each creating its own request type
    public enum HttpRequestMethod {
        HttpGet {
            @Override
            public HttpUriRequest createRequest(String uri) {
                return new HttpGet(uri);
            }
        },
        HttpPost {
            @Override
            public HttpUriRequest createRequest(String uri) {
                return new HttpPost(uri);
            }
        },
        HttpPut {
            @Override
            public HttpUriRequest createRequest(String uri) {
                return new HttpPut(uri);
            }
        },
        HttpDelete {
            @Override
            public HttpUriRequest createRequest(String uri) {
                return new HttpDelete(uri);
            }
        };

        /**
         * The default returns null, but all four constants above override it. A call through any
         * constant therefore yields a new request of the matching type for the given uri.
         */
        public HttpUriRequest createRequest(String uri) {
            return null;
        }
    }

	/**
	 * 连接服务器的配置
	 * @return
	 */
    public static HttpClient getHttpClient() {
    	// 初始化 HTTP 请求参数
        HttpParams httpParams = new BasicHttpParams();
        // Both the connect and the read timeouts are 200000 ms, which is 200 seconds.
        HttpConnectionParams.setConnectionTimeout(httpParams, 200000);
        HttpConnectionParams.setSoTimeout(httpParams, 200000);
        HttpClientParams.setRedirecting(httpParams, true);
        HttpProtocolParams
        .setUserAgent(
                httpParams,
                "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.14) Gecko/20110218 Firefox/3.6.14");
        
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        // Each call makes a new DefaultHttpClient with its own cookie store, so cookies are not
        // carried from one request to the next.
        HttpClientParams.setCookiePolicy(httpParams, "compatibility");
        // 忽略Expect: 100 continue 处理
        HttpProtocolParams.setUseExpectContinue(httpParams, false);
        // The caller owns this client and must shut down its connection manager when done.
        return new DefaultHttpClient(httpParams);
    }

    /**
     * 发送json 通讯
     * 
     * @param dataList
     *            请求参数
     * @param url
     *            接口路径
     * @return 应答消息
     */
    public static JSONObject sendMessage(List<BasicNameValuePair> dataList, String url) {

    	Logger.d(TAG, "sendMessage 4");
        HttpClient httpClient = getHttpClient();
        // The target is SERVICE_URL followed directly by the given path.
        HttpPost httpPost = new HttpPost(SERVICE_URL+url);
        
        Logger.d(TAG, "sendMessage url:"+SERVICE_URL+url);
        JSONObject result = null;
        try {
            // Pairs are URL-encoded as UTF-8. An empty list gives an empty body.
            HttpEntity entity = new UrlEncodedFormEntity(dataList,
                    HTTP.UTF_8);
            httpPost.setEntity(entity);
            
            // The header carries Base64Util.encode of one fixed string, so it is identical on
            // every request.
            String authorization = Base64Util.encode("AUTH_TOKEN_PLACEHOLDER".getBytes());
        	httpPost.setHeader("Authorization", authorization);       	
            
            HttpResponse httpResponse = httpClient.execute(httpPost);
            StatusLine status = httpResponse.getStatusLine();
            // On any status other than 200, the failure is printed to stderr, the body is not
            // read, and result stays null.
            if (status.getStatusCode() != HttpStatus.SC_OK) {
                System.err.println("HttpMethod failed: " + status);
            } else {
                String responseData = getStreamAsString(httpResponse
                        .getEntity().getContent(), HTTP.UTF_8);
                Log.d("debug", "responseData=" + responseData);

                // A body that is not a JSON object throws JSONException, which the catch below
                // turns into null.
                result = new JSONObject(responseData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still runs before this return, so the client is shut down on the
            // error path too.
            return null;
        } finally {
            // Releases the per-call connection on every path: success, non-200, or exception.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }
    
    /**
     * 发送http 通讯
     * 
     * @param message
     *            请求消息
     * @param url
     *            接口路径
     * @return 应答消息
     */
    public static JSONObject sendMessage(BaseRequestMessage message, String url) {
    	// A null message is allowed here. It skips the content log and, below, sends a POST with
    	// no body.
    	if(message!=null)
    		Logger.d(TAG, "sendMessage MessageContent:" + message.getNetMessageContent());

        JSONObject result = null;
        HttpClient httpClient = getHttpClient();
        // The path is relative to the shorter base, SERVICE_url, without "/comic/service".
        String URL = SERVICE_url+url;
        HttpPost httpPost = new HttpPost(URL);
        Logger.d(TAG, "sendMessage url:"+SERVICE_url+url);
        try {
        	if (message != null) {
	            HttpEntity entity = new UrlEncodedFormEntity(
	                    message.toBasicNameValuePairs(), HTTP.UTF_8);
	            httpPost.setEntity(entity);
        	}
            HttpResponse httpResponse = httpClient.execute(httpPost);
            StatusLine status = httpResponse.getStatusLine();
            if (status.getStatusCode() != HttpStatus.SC_OK) {
                System.err.println("HttpMethod failed: " + status);
            } else {
                String responseData = getStreamAsString(httpResponse
                        .getEntity().getContent(), HTTP.UTF_8);
                Log.d("debug", "responseData=" + responseData);
                result = new JSONObject(responseData);
            }
        } catch (Exception e) {
            // Errors are logged with the message content when there is one, and null is returned.
            Log.e(TAG, "访问服务器出错勒！" + (message != null ? message.getNetMessageContent() : ""), e);
        }
        return result;
    }

    /**
     * 发送http 通讯
     * 
     * @param message
     *            请求消息
     * @return 应答消息
     */
    public static JSONObject sendMessage(BaseRequestMessage message) {
        // The message is dereferenced here, outside the try, so a null message throws
        // NullPointerException to the caller instead of returning null.
        Logger.d(TAG, "sendMessage MessageContent:"
                + message.getNetMessageContent());

        JSONObject result = null;
        HttpClient httpClient = getHttpClient();
        // Posts to SERVICE_URL itself with no path. What the server does is driven entirely by the
        // message's pairs.
        HttpPost httpPost = new HttpPost(SERVICE_URL);
        try {
            HttpEntity entity = new UrlEncodedFormEntity(
                    message.toBasicNameValuePairs(), HTTP.UTF_8);
            httpPost.setEntity(entity);
            HttpResponse httpResponse = httpClient.execute(httpPost);

            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                System.err.println("HttpMethod failed: " + httpResponse.getStatusLine());
            } else {
                String responseData = getStreamAsString(httpResponse
                        .getEntity().getContent(), HTTP.UTF_8);

                result = new JSONObject(responseData);
            }
        } catch (Exception e) {
        	Log.e(TAG, "访问服务器出错勒！" + message.getNetMessageContent(), e);
        }
        return result;
    }
    
    /**
     * 专题
     * @param message
     * @return
     */
    public static JSONObject sendMessage_subjcet(BaseRequestMessage message) {
        Logger.d(TAG, "sendMessage MessageContent:"
                + message.getNetMessageContent());
        JSONObject result = null;
        HttpClient httpClient = getHttpClient();
        // Uses the fixed subject-list address. Otherwise it follows the same encode, post, check
        // 200, parse steps as sendMessage(BaseRequestMessage).
        HttpPost httpPost = new HttpPost(SERVICE_SUBJECT);
        try {

            HttpEntity entity = new UrlEncodedFormEntity(
                    message.toBasicNameValuePairs(), HTTP.UTF_8);
            httpPost.setEntity(entity);
            HttpResponse httpResponse = httpClient.execute(httpPost);

            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                System.err.println("HttpMethod failed: " + httpResponse.getStatusLine());
            } else {
                String responseData = getStreamAsString(httpResponse
                        .getEntity().getContent(), HTTP.UTF_8);

                result = new JSONObject(responseData);
            }
        } catch (Exception e) {
        	Log.e(TAG, "访问服务器出错勒！" + message.getNetMessageContent(), e);
        }
        return result;
    }
    
    /**
     * 专题详情
     * @param message
     * @return
     */
    public static JSONObject sendMessage_subjcetSearch(BaseRequestMessage message) {
        Logger.d(TAG, "sendMessage MessageContent:"
                + message.getNetMessageContent());
        JSONObject result = null;
        HttpClient httpClient = getHttpClient();
        // Same flow against the fixed subject-detail address, and it also logs the raw reply.
        HttpPost httpPost = new HttpPost(SERVICE_SUJECT_SEARCH);
        try {

            HttpEntity entity = new UrlEncodedFormEntity(
                    message.toBasicNameValuePairs(), HTTP.UTF_8);
            httpPost.setEntity(entity);
            HttpResponse httpResponse = httpClient.execute(httpPost);

            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                System.err.println("HttpMethod failed: " + httpResponse.getStatusLine());
            } else {
                String responseData = getStreamAsString(httpResponse
                        .getEntity().getContent(), HTTP.UTF_8);
                Log.d("debug", "responseData="+responseData);
                result = new JSONObject(responseData);
            }
        } catch (Exception e) {
        	Log.e(TAG, "访问服务器出错勒！" + message.getNetMessageContent(), e);
        }
        return result;
    }
    
    /**
     * Reads the whole stream as text in 8192-char chunks until read reports end of stream. For
     * example, a 20000-char body is read as 8192, 8192 and 3616, then -1 ends the loop. The stream
     * is closed in finally, even when decoding fails.
     */
    private static String getStreamAsString(InputStream is, String encoding)
	throws IOException {

		try {
    		BufferedReader reader = new BufferedReader(new InputStreamReader(is,
                    encoding), 8192);
    		StringWriter writer = new StringWriter();
    		char[] buffer = new char[8192];
    		for (;;) {
    			int n = reader.read(buffer);
    			if (n <= 0) {
    				break;
    			}

    			writer.write(buffer, 0, n);
    		}
    		return writer.toString();
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}
    
    /**
     * Being static synchronized, only one thread at a time runs this method. Network and file
     * errors propagate to the caller as exceptions.
     */
    public synchronized static void saveImageFromUrl(String url,String pathname)
	throws IllegalStateException, ClientProtocolException, IOException,
	IllegalArgumentException {
		File storeFile = new File(pathname);
		HttpClient client = getHttpClient();
		HttpGet getImg = new HttpGet(url);
		HttpResponse response = client.execute(getImg);
		int responseCode = response.getStatusLine().getStatusCode();
		// On a non-200 status, nothing is written and no exception is raised, so the file is
		// simply not created.
		if (responseCode == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				BufferedInputStream bin = new BufferedInputStream(instream,8192);
				FileOutputStream output = new FileOutputStream(storeFile);
				BufferedOutputStream bos = new BufferedOutputStream(output);
				// Copies the body in 8192-byte blocks until read returns -1, then flushes and
				// closes the buffered writer before the size check.
				byte[] ivChar = new byte[8192];
				while (true){
					int read = bin.read(ivChar);
					if (read == -1) {						
						break;
					}
					
					bos.write(ivChar, 0, read);
				}
				bos.flush();
				bos.close();
				output.close();
				bin.close();
				instream.close();
			}
			
			System.out.println(entity.getContentLength()
					+ "[debug]" + storeFile.length());
			// Keeps the file only when its size equals the entity's declared length. For example,
			// if 5000 bytes are declared but only 4800 are written, the file is deleted.
			if (entity.getContentLength() != storeFile.length()) {
				storeFile.delete();
			}

			client.getConnectionManager().shutdown();
		}

	}

	/**
	 * 设置需要传送到服务器的json文件
	 * @param jsonObject
	 * @return
	 */
	private static String makeQueryString(JSONObject jsonObject) {
		// Returns the MD5Class.MD5Encode digest of the JSON text plus a fixed suffix, followed
		// directly by that same JSON text, so the digest forms the prefix of the result.
		String queryString;
		String data = jsonObject.toString();
		queryString = MD5Class.MD5Encode(data + "HMAC_SALT_PLACEHOLDER");
		queryString = queryString + data;
		return queryString;
	}

}
