/*
 * One local-storage row: id is the row's number, key is the name it is looked up by, and value is
 * the stored text.
 */
package com.jalvenex.xiaomage.entity;

public class NativeInfo {

	@Override
	public String toString() {
		return "NativeInfo [id=" + id + ", key=" + key + ", value=" + value + "]";
	}

	private int id;
	private String key;
	private String value;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
