/*
 * Stand-in for JACOB's Dispatch over Microsoft Word: not JACOB. A Dispatch stands
 * for a Word object (Documents, Selection, a document) and hands its calls to the
 * Word stand-in, ActiveXComponent.
 */
package com.jacob.com;

import com.jacob.activeX.ActiveXComponent;

public class Dispatch {

	public static final int Method = 1;

	private final ActiveXComponent word;

	public Dispatch(ActiveXComponent word) {
		this.word = word;
	}

	public static Variant call(Dispatch dispatch, String name, Object... args) {
		return dispatch.word.handle(name, args);
	}

	public static Variant invoke(Dispatch dispatch, String name, int wFlags, Object[] args, int[] errors) {
		return call(dispatch, name, args);
	}
}
