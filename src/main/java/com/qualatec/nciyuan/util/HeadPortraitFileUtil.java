/*
 * Manages a user's head-portrait image files in a fixed photo directory on external storage, and
 * moves them to and from a server. The path helpers first check that external storage is mounted,
 * and some show a toast when a context is present. getImage downloads a URL, decodes it to a
 * Bitmap and hands it to savePicture, which writes it as a JPEG named after the URL's last
 * segment. uploadFile posts request fields and a file as multipart form data, and the inner
 * AsyncTask runs it off the UI thread and reports the reply to a Handler.
 */
package com.qualatec.nciyuan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.view.ToastShow;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HeadPortraitFileUtil {

	private Context context;
	/**
	 * The path is relative to the external storage root, and every path method appends it to that
	 * root, so changing it moves all stored pictures.
	 */
	public static final String childPath="/nciyuan/photo";
	public static final String tempfilename="usericon.jpg";
	public HeadPortraitFileUtil(Context context) {
		this.context = context;
	}
      
	/*
	 * 此方法用于修改用户头像时使用
	 * tempfilename
	 */
	public File getHeadPortraitPath() {
		File myFile;
		// When storage is not mounted the result is null, so callers must check it before writing.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (context != null)
				ToastShow.showMessage("SD卡不可用！");
			myFile = null;
		} else {
			File appDir = new File(Environment.getExternalStorageDirectory() + childPath);
			// The result of mkdirs is ignored, so repeated calls still return the same file when
			// the directory already exists.
			appDir.mkdirs();
			myFile = new File(appDir, tempfilename);
		}
		return myFile;
	}

	/*
	 * 此方法用于修改用户头像时使用
	 * 
	 * tempfilename
	 */
	public String getPath() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (context != null) {
				Toast.makeText(context, "SD卡不可用！", Toast.LENGTH_LONG).show();
			}
		} else {
			File myFile = new File(Environment.getExternalStorageDirectory() + childPath, tempfilename);
			// Returns null both when storage is unmounted and when the file has not been created
			// yet.
			if (myFile.exists()) {
				return myFile.getAbsolutePath();
			}
		}
		return null;
	}

	/*
	 * 传递文件名,参数是http返回的文件名...filename
	 */
	public String getRealPath(String filename) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return null;
		} else {
			File appDir = new File(Environment.getExternalStorageDirectory() +childPath);
			File myFile = new File(appDir, filename);
			// Unlike getPath, the path is returned whether or not the file exists, so a caller can
			// use it as a save target.
			return myFile.getAbsolutePath();
		}
	}
    
	/*
	 * 传递文件名,参数是http返回的文件名...filename
	 */
	public boolean isRealFileExist(String filename) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (context != null) {
				Toast.makeText(context, "SD卡不可用!", Toast.LENGTH_SHORT).show();
			}
		} else {
			File myFile = new File(Environment.getExternalStorageDirectory() + childPath, filename);
			return myFile.exists();
		}
		// Reached only when storage is unmounted.
		return false;
	}
	
	/*
	 * 删除图片接口
	 */
	public void deletePicture(String path){
		File file = new File(path);
		if(file!=null&&file.exists()){
			file.delete();
		}
	}
	/**
	 * 删除头像目录
	 */
	public void deletes(){
		File file = new File(Environment.getExternalStorageDirectory(),childPath);
		this.deletePictures(file);
	}
	/**
	 * Deletes depth first, removing children before their directory, because File.delete does not
	 * remove a non-empty directory.
	 */
	private void deletePictures(File file){
		if (file.isFile()){
			file.delete();
		}else if(file.isDirectory()){
			File[] childFiles = file.listFiles();
			// listFiles gives null on an I/O error. In that case, or when the directory is empty,
			// the directory itself is deleted directly.
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}
			for (int i = 0; i < childFiles.length; i++) {
				deletePictures(childFiles[i]);
			}
			file.delete();
		}
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams. The
	 * whole content is held in memory.
	 */
	public byte[] readStream(InputStream in) throws Exception {
		 ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		 byte[] buffer = new byte[1024];
		 int len=0;
       while( (len=in.read(buffer)) !=-1){
		   outStream.write(buffer, 0, len);
		}
		outStream.close();
		in.close();
		return outStream.toByteArray();
	}
	
	public void getImage(String path) throws Exception {
		 URL url = new URL(path);
		 String imagename=getIconName(path);
		 Log.i(imagename+"::::::",imagename);

	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	// Sets a five-second connect timeout; no read timeout is set here.
	conn.setConnectTimeout(5 * 1000);
	conn.setRequestMethod("GET");
	InputStream inStream = conn.getInputStream();
	// Only a 200 response is decoded and saved, and other codes return silently.
	if (conn.getResponseCode() == 200) {
		byte[] data = readStream(inStream);
		if (data != null) {
			Bitmap Mybitmap = BitmapFactory.decodeByteArray(data, 0,
					data.length);
			savePicture(Mybitmap, imagename);
		}
    }
}

	/**
	 * 上傳服務器圖片名
	 */
    public static String getIconName(String url) {
		    String urlString = url.toString();
		    // With no slash, lastIndexOf gives -1, so the start is 0 and the whole string is
		    // returned.
		    int indexStart = urlString.lastIndexOf("/") + 1;
		    return urlString.substring(indexStart);
   }

	public void savePicture( Bitmap mybitmap , String iconName) throws Exception {
		    Log.i(iconName+"::::::",iconName);
	    	File iconnFile=new File(Environment.getExternalStorageDirectory(),childPath);
			if (!iconnFile.exists()) {
				iconnFile.mkdirs();
			}
			File pictureFile = new File(iconnFile, iconName);
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(pictureFile));
			// Quality 100 is the highest JPEG setting, and a file with the same name is
			// overwritten because FileOutputStream truncates it.
			mybitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		}


	public String uploadFile(File file, BaseRequestMessage reqmessage) throws Exception{
		String result = null;
        HttpClient httpclient = new DefaultHttpClient();
		reqmessage.toString();
		// The server base is read from the "nciyuan.server" system property, falling back to the
		// built-in default.
		HttpPost httpPost = new HttpPost(System.getProperty("nciyuan.server", "http://restapi.comicapp.example") + "/cartoon-mobile/services/image/headupload");
        //文本
        MultipartEntity mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        httpPost.setHeader("Accept", "multipart/form-data");
		List<BasicNameValuePair> list = reqmessage.toBasicNameValuePairs();
		for (BasicNameValuePair basicNameValuePair : list) {
			
        // A new one-entry map is built for each pair, so each name-value pair becomes its own text
        // part, in list order.
        Map<String, String> param = new HashMap<String, String>();
		param.put(basicNameValuePair.getName(), basicNameValuePair.getValue());

        
        if(param!=null&&!param.isEmpty()){
        	for(Map.Entry<String, String> entry : param.entrySet()){
        		StringBody par = new StringBody(entry.getValue());
        		mulentity.addPart(entry.getKey(), par);
        }
    }
		}
		//二进制数据
        FileBody filebody = new FileBody(file);
        // The file is sent under the form field name "userhead".
        mulentity.addPart("userhead", filebody);
        httpPost.setEntity(mulentity);
        HttpResponse response = httpclient.execute(httpPost);
        //HttpEntity：获取响应实体内容的抽象  
        if(response.getStatusLine().getStatusCode()==200){
        HttpEntity entity = response.getEntity();
        result = EntityUtils.toString(entity);
		Log.i("上传返回值",result);
    }
	return result;
}
	
	/**
	 * This is an inner, non-static class, so it calls the outer instance's uploadFile and needs an
	 * outer instance to be constructed. The parameters passed to execute are ignored.
	 */
	public class AsyuploaduserIconTask extends AsyncTask<String, String, String> {
                
        private Handler handler;
        private File file;
        private BaseRequestMessage reqmessage;
                
        public AsyuploaduserIconTask(Handler handler, File file, BaseRequestMessage reqmessage) {
            this.handler = handler;
            this.file = file;
            this.reqmessage=reqmessage;
        }
                
        @Override
        protected String doInBackground(String... params) {
            //do the upload activity here
            String result = null;
            try {
            	result=uploadFile(file, reqmessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread. A what of 0 signals failure or an empty reply, and a what of
			// 888 carries the server's reply text in obj.
			if(result==null || result.equals("")){
				handler.sendEmptyMessage(0);
			}else{
			    Message msg = new Message();
				msg.obj = result;
				msg.what = 888;
			    handler.sendMessage(msg);
			}
		}
    }
}
