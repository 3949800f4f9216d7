/*
 * Holds one LocationInfo; fastjson serializes it through getCoords, so the location appears under
 * a coords key.
 */
package com.jalvenex.xiaomage.entity;

public class Coords {

	@Override
	public String toString() {
		return "Coords [coords=" + coords + "]";
	}

	public Coords() {
		super();
	}

	public Coords(LocationInfo coords) {
		super();
		this.coords = coords;
	}

	private LocationInfo coords;

	public LocationInfo getCoords() {
		return coords;
	}

	public void setCoords(LocationInfo coords) {
		this.coords = coords;
	}
}
