package com.landavia.suizhen.android.entity;

/**
 * One follow-up row: the follow-up id and its patient's name, age, sex and head picture.
 */
public class FlupRecord {
	private int id;
	private String name;
	private String age;
	private String sex;
	private String headThumb;
	//发起或结束时间
	private String operateTime;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getHeadThumb() {
		return headThumb;
	}
	public void setHeadThumb(String headThumb) {
		this.headThumb = headThumb;
	}
	public String getOperateTime() {
		return operateTime;
	}
	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}
}
