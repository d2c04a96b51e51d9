/*
 * Draws comment overlays on top of the comic pages currently visible in the slide view. Comments
 * are kept per image id as strings. Loaded comments sit in tucaoMap and are shown 20 at a time,
 * with the current page index in tucaoPageMap. The user's own comments sit in myTucaoMap and are
 * drawn only while loaded comments are hidden. The add and page methods change these maps and call
 * invalidate so that onDraw repaints from them; paging acts on the last visible position recorded
 * by the latest onDraw.
 */
package com.qualatec.nciyuan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.qualatec.nciyuan.vo.ComicImage;
import com.qualatec.nciyuan.vo.Tucao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ComicSlideImageView extends SlideImageView {
	/**
	 * Number of characters per wrapped line in a comment box; onDraw and the page methods use a
	 * literal 20 separately as the page size.
	 */
	private static final int LINE_COUNT = 20;// 每行的字数
	private boolean tucaoShow = false;
	/**
	 * Every key put here by addTucao also gets a page entry in tucaoPageMap, which onDraw unboxes
	 * without a null check.
	 */
	Map<String, List<Tucao>> tucaoMap = new HashMap<String, List<Tucao>>();// key
																			// 为
																			// imageid
	Map<String, Integer> tucaoPageMap = new HashMap<String, Integer>();
	Map<String, List<Tucao>> myTucaoMap = new HashMap<String, List<Tucao>>();// key
																				// 为
																				// imageid
	List<ComicImage> pages = new ArrayList<ComicImage>();
	boolean myTucaoShow = false;
	private static final int TEXT_SIZE = 25;
	Paint.FontMetrics mFontMetrics= new Paint.FontMetrics();
	/**
	 * Updated by each onDraw and then read by the page methods.
	 */
	int firstVisiPosition=0;
	int lastVisiPosition=1;
	public ComicSlideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	
		 // Items are read at i - 1, so positions 0 and count + 1 have no item; the range is
		 // clamped toward 1..count.
		 firstVisiPosition = getFirstVisiPosition();
		 lastVisiPosition = getLastVisiPosition();
		 if(firstVisiPosition==0){
			 firstVisiPosition=1;
		 }
		 if(lastVisiPosition==getAdapter().getCout()+1){
			 lastVisiPosition=lastVisiPosition-1;
		 }
		if(!tucaoShow){
			// The flag is cleared and set again only if some visible page has its own comments and
			// a live bitmap. If none does, the map is cleared, so those comments are not drawn
			// again until addMyTucao adds more.
			if(myTucaoShow){
				myTucaoShow = false;
				for (int i = firstVisiPosition; i <= lastVisiPosition
						&& i < getAdapter().getCout(); i++) {
					Bitmap bm = getAdapter().getBitmap(i);
					if (bm == null || bm.isRecycled())
						continue;
					List<Tucao> datas = myTucaoMap.get(((ComicImage) getAdapter()
							.getItemObject(i - 1)).getImage_id() + "");
					if (datas == null || datas.size() == 0)
						continue;
					RectF rect = getChildGolVis(i);
					myTucaoShow = true;
					for (Tucao tucao : datas) {
						drawTucao(canvas, tucao, rect, i);
					}
				}
				if(!myTucaoShow){
					myTucaoMap.clear();
				}
				
			}
			return;
		}
		for (int i = firstVisiPosition; i <= lastVisiPosition
				&& i < getAdapter().getCout(); i++) {
			Bitmap bm = getAdapter().getBitmap(i);
			// The id is read before the bitmap check, so an item object must exist at i - 1 even
			// when the page bitmap is missing.
			String id =((ComicImage) getAdapter().getItemObject(i - 1)).getImage_id() + "";
			if (bm == null || bm.isRecycled())
				continue;
			List<Tucao> datas =tucaoMap.get(id);
			if (datas == null || datas.size() == 0)
				continue;
			int page = tucaoPageMap.get(id).intValue();
			RectF rect = getChildGolVis(i);
			// Draws only the current page's slice; for example, page 1 of 45 comments draws
			// indexes 20 to 39.
			for (int j = page * 20; j < datas.size()
					&& j < (page+1) * 20; j++) {
					Tucao tucao = datas.get(j);
					drawTucao(canvas, tucao, rect, i);
			}
		}

	}

	private void drawTucao(Canvas canvas, Tucao tucao, RectF rect, int position) {
		String content = tucao.getTucao_content();
		// Stored coordinates are rescaled from the page's original scale to the current zoom.
		float x = tucao.getX()
				* (getCurrentScale() / getChildOrg_Scale(position));
		float y = tucao.getY()
				* (getCurrentScale() / getChildOrg_Scale(position));
		float TEXT_SIZE = ComicSlideImageView.TEXT_SIZE * getCurrentScale();
		if (content == null || content.length() == 0)
			return;

		// Splits into fixed-width lines; for example, 45 characters give 2 full lines plus 1 more,
		// so the lines are 0–20, 20–40 and 40–45.
		int ss_count = content.length() / LINE_COUNT;
		if (content.length() % LINE_COUNT > 0)
			ss_count++;
		String[] ss = new String[ss_count];
		for (int i = 0; i < ss.length - 1; i++) {
			ss[i] = content.substring(i * LINE_COUNT, (i + 1) * LINE_COUNT);
		}
		ss[ss.length - 1] = content.substring((ss.length - 1) * LINE_COUNT);
		Paint paint = new Paint();
		paint.setTextSize(TEXT_SIZE);
		paint.setColor(Color.BLUE);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(2);
		paint.setTextAlign(Paint.Align.LEFT);
		// The box size comes from the first line only, so a shorter last line still gets a
		// full-width box. This call also refreshes mFontMetrics, which drawText uses below.
		Rect wR = GetTextRect(ss[0], TEXT_SIZE);
		int h = wR.height();
		int paddingH = (int) (16 * getCurrentScale());
		int disPadding = paddingH / 2;
		wR.right = wR.width() + paddingH;
		wR.bottom += paddingH;
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		// Pulls the box back inside the page: with a page 500 wide and a box 120 wide, x = 450
		// becomes 380.
		if (wR.width() + x > rect.width()) {
			x = (int) (rect.width() - wR.width());
		}
		if (ss.length * wR.height() + y > rect.height()) {
			y = (int) (rect.height() - ss.length * wR.height());
		}
		for (int lineIndex = 0; lineIndex < ss.length; lineIndex++) {
			Rect wrect = new Rect(wR);
			RectF mRect = new RectF(rect.left + x, rect.top + y
					+ wrect.height() * lineIndex, rect.left + x + wrect.width(),
					rect.top + y + wrect.height() * (lineIndex + 1));

			// 邊框
			paint.setColor(Color.argb(200, 255, 255, 204));
			canvas.drawRect(mRect, paint);

			paint.setColor(Color.rgb(143, 143, 143));
			paint.setStyle(Paint.Style.STROKE); // 设置空心
			canvas.drawRect(mRect, paint);// 正方形
			paint.setStyle(Paint.Style.FILL_AND_STROKE);

			// 文字
			paint.setColor(Color.rgb(51, 51, 51));
			// The text sits half the padding in from the box's top-left corner, with the baseline
			// moved up by half the font's bottom extent.
			canvas.drawText(ss[lineIndex], mRect.left + disPadding, mRect.top
					+ disPadding + h - mFontMetrics.bottom
					/ 2, paint);
		}
	}

	/**
	 * Returns the text's pixel bounds at the given size using the same stroke settings as the
	 * drawing paint, and stores that size's font metrics for the next baseline calculation.
	 */
	public Rect GetTextRect(String text, float Size) {// 根据字体大小获取文字高度，传入获取的字体大小text，范围Rect

		TextPaint fontpaint = new TextPaint();

		fontpaint.setTextSize(Size);
		fontpaint.setStrokeCap(Paint.Cap.SQUARE);
		fontpaint.setStrokeJoin(Paint.Join.ROUND);
		fontpaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fontpaint.setStrokeWidth(2);
		mFontMetrics= fontpaint.getFontMetrics();
		Rect rect = new Rect();
		fontpaint.getTextBounds(text, 0, text.length(), rect);
		return rect;

	}

	public void addTucao(String image_id, List<Tucao> tucaos) {
		// Replaces any earlier list for this image and goes back to the first page.
		tucaoMap.put(image_id, tucaos);
		tucaoPageMap.put(image_id, 0);
		invalidate();
	}

	/**
	 * Appends to this image's own-comment list, creating it if needed, and turns own-comment
	 * drawing back on.
	 */
	public void addMyTucao(String image_id, Tucao myTucao) {
		if (myTucaoMap.get(image_id) == null) {
			myTucaoMap.put(image_id, new ArrayList<Tucao>());
		}
		myTucaoMap.get(image_id).add(myTucao);
		myTucaoShow=true;
		invalidate();
	}

	/**
	 * Spans from the bottom of the first visible child to the top of the last one, horizontally
	 * bounded by the first child.
	 */
	public RectF getUnValidRect() {
		int firstVisiPosition = getFirstVisiPosition();
		int lastVisiPosition = getLastVisiPosition();
		getChildGolVis(0);
		RectF preRectF = getChildGolVis(firstVisiPosition);
		RectF lastRectF = getChildGolVis(lastVisiPosition);
		return new RectF(preRectF.left, preRectF.bottom,
				preRectF.right, lastRectF.top);
	}

	public void setTucaoShow(boolean tucaoShow) {
		this.tucaoShow = tucaoShow;
	}

	/**
	 * Acts on the last visible page. When comments are hidden, a toast appears only if comments
	 * were loaded for that image.
	 */
	public void showNextPageTucao() {

		int position = lastVisiPosition;
		String id = ((ComicImage) getAdapter().getItemObject(
				position - 1)).getImage_id() + "";
		if (!tucaoShow) {
			if (tucaoPageMap.containsKey(id)) {
				ToastShow
						.showMessage("吐槽已被屏蔽，点开就能阅读哦！");
			}
			return;
		}

		if (tucaoPageMap.containsKey(id)) {
			int page = tucaoPageMap.get(id);
			int size = tucaoMap.get(id).size();
			// Advances only if comments exist past this page: with 45 comments, page 2 covers up
			// to 60, so it is the last page.
			if (size <= (page + 1) * 20) {
				ToastShow.showMessage("已经是最后一页了");
			} else {
				page++;
				tucaoPageMap.put(id, page);
				invalidate();
			}
		} else {
			ToastShow
					.showMessage("还没有吐槽哦，赶紧来一发吧！");
		}

	}

	public void showPrePageTucao() {
		int position = lastVisiPosition;
		String id = ((ComicImage) getAdapter().getItemObject(
				position - 1)).getImage_id() + "";
		if (!tucaoShow) {
			if (tucaoPageMap.containsKey(id)) {
				ToastShow
						.showMessage("吐槽已被屏蔽，点开就能阅读哦！");
			}
			return;
		}

		if (tucaoPageMap.containsKey(id)) {
			int page = tucaoPageMap.get(id);
			// Page 0 is the lower bound; going back never makes the index negative.
			if (page == 0) {
				ToastShow.showMessage("已经是第一页了");
			} else {
				page--;
				tucaoPageMap.put(id, page);
				invalidate();
			}
		} else {
			ToastShow
					.showMessage("还没有吐槽哦，赶紧来一发吧！");
		}

	}

}
