/*
 * Draws comment boxes over a zoomable image. While display is on and a list is set, it shows a
 * page of up to twenty comments from that list; otherwise it shows only the comments added
 * locally. Setters and the page methods change state and call invalidate, so onDraw redraws and
 * passes each comment with the rect from getDrawRect to drawTucao. drawTucao splits the text into
 * lines of 20 characters, sizes a padded box from the first line's text bounds, scales and clamps
 * the position inside the rect, then draws a filled box, a border and the text for each line.
 * GetTextRect also stores font metrics, which drawTucao reads right after calling it.
 */
package com.qualatec.nciyuan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.qualatec.nciyuan.WorkInfo;
import com.qualatec.nciyuan.vo.Tucao;

import java.util.ArrayList;
import java.util.List;

public class ComicSingleZoomView1 extends SingleZoomView {
	/**
	 * drawTucao cuts the content into chunks of this many characters.
	 */
	private static final int LINE_COUNT = 20;// 每行的字数
	private List<Tucao> tucaos;
	/**
	 * Drawn only when tucaos is null or display is off.
	 */
	private List<Tucao> myTucaos = new ArrayList<Tucao>();
	private boolean show ;
	/**
	 * Zero-based page index into tucaos, where each page spans 20 entries.
	 */
	private int page =0;
	private static final int TEXT_SIZE = 16;
	/**
	 * Overwritten by every GetTextRect call and read by drawTucao to place the text baseline.
	 */
	Paint.FontMetrics mFontMetrics= new Paint.FontMetrics();
	
	public ComicSingleZoomView1(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	public ComicSingleZoomView1(Context context){
		super(context);
	}
	/**
	 * Redraws only while display is on, because onDraw ignores this list otherwise.
	 */
	public void setTucaos(List<Tucao> tucaos){
		this.tucaos=tucaos;
		if(show){
			invalidate();
		}
	}
	public void addMyTucaos(Tucao tucao){
		this.myTucaos.add(tucao);
		invalidate();
	}
	public void setTucaoShow(boolean show){
		this.show=show;
		invalidate();
	}
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(tucaos!=null && show){
			// Page p covers indices p*20 to p*20+19 and stops at the end of the list; e.g. with 25
			// items, page 1 draws items 20 to 24.
			for (int i = page * 20; i < tucaos.size()&& i < (page+1)* 20; i++) {
					Tucao tucao = tucaos.get(i);
					RectF rect = getDrawRect();
					drawTucao(canvas, tucao, rect);
			}
		}else{
			// Reached when there is no list or display is off.
			for(Tucao tucao:myTucaos){
				RectF rect = getDrawRect();
				drawTucao(canvas, tucao, rect);
			}
		}
	}

	public void showNextPageTucao() {
		
		if(!this.show){
			ToastShow
					.showMessage("吐槽已被屏蔽，点开就能阅读哦！");
			return;
		}
		if (tucaos == null) {
			ToastShow
					.showMessage("还没有吐槽哦，赶紧来一发吧！");
			return;
		}
		// The page does not move when no items lie past it; e.g. with 40 items on page 1, 40 <=
		// 40, so it is already the last page.
		if (tucaos.size() <= (page+1) * 20) {
			ToastShow
					.showMessage("已经是最后一页了");
		} else {
			page++;
			invalidate();
		}

	}

	public void showPrePageTucao() {
		if(!this.show){
			ToastShow
					.showMessage("吐槽已被屏蔽，点开就能阅读哦！");
			return;
		}
		if (tucaos == null) {
			ToastShow
					.showMessage("还没有吐槽哦，赶紧来一发吧！");
			return;
		}
		// The page never goes below zero.
		if (page ==0) {
			ToastShow.showMessage("已经是第一页了");
		} else {
			page--;
			invalidate();
		}

	}
	private void drawTucao(Canvas canvas, Tucao tucao, RectF rect){
		String content = tucao.getTucao_content();
		// Stored x and y are multiplied by the ratio of current to original scale, so the boxes
		// follow the zoom; the text size is 16 times the display density times that ratio.
		float scale = getCurrentScale() / getOrig_scale();
		float x = tucao.getX()*scale;
		float y = tucao.getY()*scale;
		float text_size = TEXT_SIZE * WorkInfo.getDisplayMetrics().density*scale;
		if (content == null || content.length() == 0)
			return;

		// The line count rounds up: 45 characters give 2 full lines plus 1 for the remainder, i.e.
		// [0,20), [20,40), [40,45).
		int ss_count = content.length() / LINE_COUNT;
		if (content.length() % LINE_COUNT > 0)
			ss_count++;
		String[] ss = new String[ss_count];
		for (int i = 0; i < ss.length - 1; i++) {
			ss[i] = content.substring(i * LINE_COUNT, (i + 1) * LINE_COUNT);
		}
		// The last chunk takes whatever remains, so it can be shorter than LINE_COUNT.
		ss[ss.length - 1] = content.substring((ss.length - 1) * LINE_COUNT);
		Paint paint = new Paint();
		paint.setTextSize(text_size);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1*scale);
		paint.setTextAlign(Paint.Align.LEFT);
		// Box size comes from the first line alone, which is a full 20 characters unless there is
		// only one line; this call also refreshes mFontMetrics, used below.
		Rect wR = GetTextRect(ss[0], text_size,scale);
		int h = wR.height();
		int paddingH = (int) (16 * scale);
		int disPadding = paddingH / 2;
		wR.right = wR.width() + paddingH;
		wR.bottom += paddingH;
		// Keeps the stack of boxes inside rect: negative values become 0, and a right or bottom
		// edge past the rect is pulled back to its edge.
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		if (wR.width() + x > rect.width()) {
			x = (int) (rect.width() - wR.width());
		}
		if (ss.length * wR.height() + y > rect.height()) {
			y = (int) (rect.height() - ss.length * wR.height());
		}
		for (int lineIndex = 0; lineIndex < ss.length; lineIndex++) {
			Rect wrect = new Rect(wR);
			// Each line's box sits directly under the previous one, offset by lineIndex box
			// heights.
			RectF mRect = new RectF(rect.left + x, rect.top + y
					+ wrect.height() * lineIndex, rect.left + x + wrect.width(),
					rect.top + y + wrect.height() * (lineIndex + 1));

			// 邊框
			paint.setColor(Color.argb(200, 255, 255, 204));
			canvas.drawRect(mRect, paint);

			paint.setColor(Color.rgb(143, 143, 143));
			paint.setStyle(Paint.Style.STROKE); // 设置空心
			canvas.drawRect(mRect, paint);// 正方形
			// Restores fill style so the next line's background is filled again.
			paint.setStyle(Paint.Style.FILL_AND_STROKE);

			// 文字
			paint.setColor(Color.rgb(51, 51, 51));
			// Text starts half the padding in from the box's left and top, lowered by the line
			// height minus half the font's bottom metric.
			canvas.drawText(ss[lineIndex], mRect.left + disPadding, mRect.top
					+ disPadding + h - mFontMetrics.bottom
					/ 2, paint);
		}
	}
	private Rect GetTextRect(String text, float size, float scale) {
		TextPaint fontpaint = new TextPaint();
		fontpaint.setTextSize(size);
		fontpaint.setStrokeCap(Paint.Cap.SQUARE);
		fontpaint.setStrokeJoin(Paint.Join.ROUND);
		fontpaint.setStrokeWidth(1*scale);
		mFontMetrics= fontpaint.getFontMetrics();
		Rect rect = new Rect();
		fontpaint.getTextBounds(text, 0, text.length(), rect);
		return rect;
	}

}
