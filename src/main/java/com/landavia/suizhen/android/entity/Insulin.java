package com.landavia.suizhen.android.entity;

import java.io.Serializable;

/**
 * 胰岛素: name and dose, as text.
 */
public class Insulin implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String value;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
