/*
 * Stand-in for JACOB's Variant: not JACOB. It holds a value handed to or back
 * from the Word stand-in.
 */
package com.jacob.com;

public class Variant {

	private final Object value;

	public Variant(Object value) {
		this.value = value;
	}

	public Variant(boolean value) {
		this.value = Boolean.valueOf(value);
	}

	public Variant(int value) {
		this.value = Integer.valueOf(value);
	}

	public Dispatch toDispatch() {
		return (Dispatch) value;
	}
}
