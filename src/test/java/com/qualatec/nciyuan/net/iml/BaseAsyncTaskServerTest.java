package com.qualatec.nciyuan.net.iml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qualatec.nciyuan.QQLogin.OpenLoginReqMessage;
import com.qualatec.nciyuan.QQLogin.OpenLoginResult;
import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.BaseResponseMessage;
import com.qualatec.nciyuan.net.bean.GetChapterComic;
import com.qualatec.nciyuan.net.bean.GetChapterComicResult;
import com.qualatec.nciyuan.net.bean.GetComicRequest;
import com.qualatec.nciyuan.net.bean.GetComicResult;
import com.qualatec.nciyuan.net.bean.TucaoAdd;
import com.qualatec.nciyuan.net.bean.TucaoAddResult;
import com.qualatec.nciyuan.net.bean.TucaoByImage;
import com.qualatec.nciyuan.net.bean.TucaoByImageResult;
import com.qualatec.nciyuan.vo.Chapter;
import com.qualatec.nciyuan.vo.Tucao;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Requests sent the app's way (BaseAsyncTask → MessageUtil) to the server stand-in, read through the app's result
 * classes: the comic detail and a chapter with its pages, and a tucao posted after a QQ login and listed back.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseAsyncTaskServerTest {

	/** Executes the request as the screens do and returns what their callback gets. */
	private static BaseResponseMessage send(BaseRequestMessage request, final BaseResponseMessage response) throws Exception {
		final BaseResponseMessage[] result = new BaseResponseMessage[1];
		BaseAsyncTask task = new BaseAsyncTask(new BaseAsyncTask.CallBack() {
			public BaseResponseMessage onCreate() {
				return response;
			}

			public void onResult(BaseResponseMessage r, String id) {
				result[0] = r;
			}
		});
		task.execute(request);
		task.get(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	@Test
	public void comicDetailThenChapterPagesThatAreServed() throws Exception {
		GetComicRequest comicRequest = new GetComicRequest();
		comicRequest.setBookId("1");
		GetComicResult comic = (GetComicResult) send(comicRequest, new GetComicResult());
		assertEquals("0", comic.getRes_code());
		assertEquals("1", comic.getInfo().getComic_id());
		assertTrue(comic.getInfo().getChapters().size() > 1);

		Chapter first = comic.getInfo().getChapters().get(0);
		GetChapterComic chapterRequest = new GetChapterComic();
		chapterRequest.setChapter_id(first.getChapter_id());
		GetChapterComicResult chapter = (GetChapterComicResult) send(chapterRequest, new GetChapterComicResult());
		assertEquals("0", chapter.getRes_code());
		assertEquals(first.getChapter_id(), chapter.getChapter().getChapter_id());
		assertEquals(first.getImage_num(), chapter.getChapter().getImage_list().size());

		String page = WorkInfo.getURL(chapter.getChapter().getImage_list().get(0).getImage_url());
		HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
		assertEquals(200, connection.getResponseCode());
		assertEquals("image/png", connection.getContentType());
		connection.disconnect();
	}

	@Test
	public void tucaoPostedAfterQqLoginIsListedForItsImage() throws Exception {
		OpenLoginResult login = (OpenLoginResult) send(new OpenLoginReqMessage(1, "BASEASYNCTASKTEST", "qq-token", "测试读者"),
				new OpenLoginResult());
		assertEquals("0", login.getRes_code());

		TucaoAdd add = new TucaoAdd();
		add.setComic_id("2");
		add.setChapter_id("201");
		add.setImage_id("20102");
		add.setUser_id(login.getUser_id());
		add.setNick_name(login.getNick_name());
		add.setTucao_content("好饿");
		add.setX("40");
		add.setY("60");
		assertEquals("0", send(add, new TucaoAddResult()).getRes_code());

		TucaoByImage list = new TucaoByImage();
		list.setImage_id("20102");
		TucaoByImageResult tucaos = (TucaoByImageResult) send(list, new TucaoByImageResult());
		assertEquals("0", tucaos.getRes_code());
		assertEquals("20102", tucaos.getImage_id());
		Tucao last = tucaos.getTucao_list().get(tucaos.getTucao_list().size() - 1);
		assertEquals("好饿", last.getTucao_content());
		assertEquals(40, last.getX());
		assertEquals(60, last.getY());
	}
}
