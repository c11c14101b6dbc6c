/*
 * Groups the blood sugar readings of one queried day: the query date as a long, the day of the
 * week as an int and a list of BloodSugarVO records, each field with a getter and setter.
 */
package com.landavia.suizhen.android.entity;

import java.util.List;

public class ItemsVO {

	private long queryDate;
	private int dayOfWeek;
	private List<BloodSugarVO> bloodSugarDTOs;
	
	public long getQueryDate() {
		return queryDate;
	}
	public void setQueryDate(long queryDate) {
		this.queryDate = queryDate;
	}
	public int getDayOfWeek() {
		return dayOfWeek;
	}
	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}
	public List<BloodSugarVO> getBloodSugarDTOs() {
		return bloodSugarDTOs;
	}
	public void setBloodSugarDTOs(List<BloodSugarVO> bloodSugarDTOs) {
		this.bloodSugarDTOs = bloodSugarDTOs;
	}
	
	
}
