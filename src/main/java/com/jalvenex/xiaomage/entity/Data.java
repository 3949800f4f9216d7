/*
 * Wraps a Coords so the serialized location sits at position.coords; only a constructor taking the
 * Coords is declared.
 */
package com.jalvenex.xiaomage.entity;

public class Data {

	public Data(Coords position) {
		super();
		this.position = position;
	}

	private Coords position;

	@Override
	public String toString() {
		return "Data [position=" + position + "]";
	}

	public Coords getPosition() {
		return position;
	}

	public void setPosition(Coords position) {
		this.position = position;
	}
	
}
