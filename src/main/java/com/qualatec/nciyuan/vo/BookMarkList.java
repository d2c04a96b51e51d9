/*
 * Serializable wrapper that passes a list of bookmarks as one object; the list is null until the
 * setter is called.
 */
package com.qualatec.nciyuan.vo;

import java.io.Serializable;
import java.util.List;

public class BookMarkList implements Serializable
{
	private List<BookMark> blist;

	public List<BookMark> getBlist() {
		return blist;
	}

	public void setBlist(List<BookMark> blist) {
		this.blist = blist;
	}
	
}
