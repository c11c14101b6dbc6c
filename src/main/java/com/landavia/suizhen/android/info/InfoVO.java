package com.landavia.suizhen.android.info;

/**
 * One news item, filled by Gson from the news list.
 */
public class InfoVO {
	private int id;
	private String title;
	private String contentUrl;

	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getContentUrl() {
		return contentUrl;
	}
}
