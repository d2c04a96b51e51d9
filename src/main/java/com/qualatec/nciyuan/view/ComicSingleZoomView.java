/*
 * Zoomable image view that paints user comments as pale boxes over the image. When showing is on
 * and comments are loaded, they are shown in pages of twenty. When showing is off or no comments
 * are loaded, the user's own added comments are painted instead. Each comment's stored position is
 * scaled by the current zoom relative to the original scale, its text is split into lines of
 * twenty characters, and its box is kept inside the drawing rectangle. The page methods move
 * through the loaded list and report the limits with toast messages.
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

public class ComicSingleZoomView extends SingleZoomView {

	private static final int TEXT_SIZE = 16;
	private List<Tucao> tucaos;
	private List<Tucao> myTucaos = new ArrayList<Tucao>();
	private boolean show;
	private int page = 0;
	/**
	 * Serves both as the number of comments per page and as the number of characters per line.
	 */
	private final static int LINE_COUNT = 20;

	public ComicSingleZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public ComicSingleZoomView(Context context){
		super(context);
	}

	public void setTucaos(List<Tucao> tucaos) {
		this.tucaos = tucaos;
		if (show) {
			invalidate();
		}
	}

	public void addMyTucaos(Tucao tucao) {
		this.myTucaos.add(tucao);
		invalidate();
	}

	public void setTucaoShow(boolean show) {
		this.show = show;
		invalidate();
	}

	Paint.FontMetrics mFontMetrics = new Paint.FontMetrics();
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tucaos != null && show) {
			// Page p draws indices p*20 through p*20+19. With 45 comments, page 2 draws only
			// indices 40 to 44.
			for (int i = page * LINE_COUNT; i < tucaos.size()
					&& i < (page + 1) * LINE_COUNT; i++) {
				Tucao tucao = tucaos.get(i);
				RectF rect = getDrawRect();
				drawTucao(canvas, tucao, rect);
			}
		}else{
			for(Tucao tucao : myTucaos){
				RectF rect = getDrawRect();
				drawTucao(canvas,tucao,rect);
			}
		}
	}

	private void drawTucao(final Canvas canvas, final Tucao tucao, RectF rect) {
		float x; 
		float y;
		String content = tucao.getTucao_content();
		// Scaling both the position and the text size keeps a comment attached to the same image
		// point while zooming.
		float scale = getCurrentScale() / getOrig_scale();
		x = tucao.getX() * scale;
		y = tucao.getY() * scale;
		float text_size = TEXT_SIZE
				* WorkInfo.getDisplayMetrics().density * scale;
		if (content == null || content.length() == 0)
			return;
		// 按每行字数拆分内容

		int i = 0;
		// The line count rounds up: 45 characters give 2 full lines plus 1, split as 0-20, 20-40
		// and 40-45.
		String[] ss = new String[content.length() / LINE_COUNT
				+ (content.length() % LINE_COUNT > 0 ? 1 : 0)];
		for (i = 0; i < ss.length - 1; i++) {
			ss[i] = content.substring(i * LINE_COUNT, (i + 1) * LINE_COUNT);
		}
		ss[ss.length - 1] = content.substring((ss.length - 1) * LINE_COUNT);
		Paint paint = new Paint();
		paint.setTextSize(text_size);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1 * scale);
         // 水平对齐
	    paint.setTextAlign(Paint.Align.LEFT);
				
		// The box size is measured from the first line, which holds the most characters because
		// every line but the last has twenty. This call also sets mFontMetrics, which the text
		// baseline below relies on.
		Rect wR = GetTextRect(ss[0], text_size, scale);
		int h = wR.height();
		// 加上内边距
		int PADDING_W = (int) (16 * scale);
		int disPadding = PADDING_W / 2;
		wR.right = wR.width() + PADDING_W;
		wR.bottom = wR.bottom + PADDING_W;
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		// Clamping shifts the box left or up so that its full width and all of its stacked lines
		// fit inside the draw rectangle.
		if (wR.width() + x > rect.width()) {
			x = (int) (rect.width() - wR.width());
		}
		if (ss.length * wR.height() + y > rect.height()) {
			y = (int) (rect.height() - ss.length * wR.height());
		}
		for (i = 0; i < ss.length; i++) {
			Rect wrect = new Rect(wR);
			RectF mRect = new RectF(rect.left + x, rect.top + y + wrect.height() * i,
					rect.left + x + wrect.width(), rect.top + y
							+ wrect.height() * (i + 1));
			// Each line gets a filled box, then a grey border drawn in stroke style, then its
			// text. The style is set back to fill so the next line's background is filled.
			paint.setColor(Color.argb(200, 255, 255, 204));
			canvas.drawRect(mRect, paint);
			paint.setColor(Color.rgb(143, 143, 143));
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(mRect, paint);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(Color.rgb(51, 51, 51));
			canvas.drawText(ss[i], mRect.left + disPadding,
					mRect.top + (disPadding + h - mFontMetrics.bottom / 2), paint);
		}
	}
	
	public  Rect GetTextRect(String text, float Size,float scale)   
    {   
        TextPaint fontpaint = new TextPaint();//画笔   
        
        fontpaint.setTextSize(Size);   
        fontpaint.setStrokeCap(Paint.Cap.SQUARE);
		fontpaint.setStrokeJoin(Paint.Join.ROUND);
		fontpaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fontpaint.setStrokeWidth(1 * scale);
		mFontMetrics = fontpaint.getFontMetrics();//文本尺寸 
        Rect rect = new Rect();   
        fontpaint.getTextBounds(text,0,text.length(),rect);
        return rect;
    }  

	public void showNextPageTucao() {
		if (!show) {
			ToastShow.showMessage("吐槽已被屏蔽，点开就能阅读哦！");
			return;
		}
		if (tucaos == null) {
			ToastShow.showMessage("还没有吐槽哦，赶紧来一发吧！");
			return;
		}
		// With 45 comments, page 2 cannot advance, because 45 is not more than 60.
		if (tucaos.size() <= (page + 1) * LINE_COUNT) {
			ToastShow.showMessage("已经是最后一页了");
			return;
		}
		page += 1;
		invalidate();
	}

	public void showPrePageTucao() {
		if (!show) {
			ToastShow.showMessage("吐槽已被屏蔽，点开就能阅读哦！");
			return;
		}
		if (tucaos == null) {
			ToastShow.showMessage("还没有吐槽哦，赶紧来一发吧！");
			return;
		}
		// The first page is index 0, so going back from it is refused.
		if (page == 0) {
			ToastShow.showMessage("已经是第一页了");
			return;
		}
		page -= 1;
		invalidate();
	}

}
