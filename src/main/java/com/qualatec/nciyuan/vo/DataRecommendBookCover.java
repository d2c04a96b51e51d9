/*
 * Public-field holder for a recommended book's name, id, cover source and position, with a soft
 * reference to its bitmap.
 */
package com.qualatec.nciyuan.vo;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

public class DataRecommendBookCover {
	  public String bookName;
	  public String bookId;
	  public String bookCoverSrc;
	  /**
	   * Starts empty, and the collector may clear it under memory pressure, so get() can return
	   * null.
	   */
	  public SoftReference<Bitmap> bookBmpRef = new SoftReference<Bitmap>(null);
	  public int bookIndex;
	  
	  /**
	   * Static, so one count is shared by all instances.
	   */
	  public static int totalBook = 0;
}
