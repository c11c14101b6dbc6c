package com.landavia.suizhen.android.entity;

/**
 * The signed-in doctor, filled from the login reply's doctorInfo.
 */
public class Doctor {
	private String id;
	private String name;
	private String sex;
	//二维码内容
	private String barCode;
	private String headThumb;
	private String birthday;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getBarCode() {
		return barCode;
	}
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
	public String getHeadThumb() {
		return headThumb;
	}
	public void setHeadThumb(String headThumb) {
		this.headThumb = headThumb;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
