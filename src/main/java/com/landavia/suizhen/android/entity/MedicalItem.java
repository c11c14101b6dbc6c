package com.landavia.suizhen.android.entity;

/**
 * One image of a course record: a case, lab sheet or recipe.
 */
public class MedicalItem {
	private String id;
	private String path;
	private String description;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
