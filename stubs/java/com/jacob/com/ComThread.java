/*
 * Stand-in for JACOB's ComThread: not JACOB. There is no COM apartment to enter
 * or leave, so both calls do nothing.
 */
package com.jacob.com;

public class ComThread {

	public static void InitSTA(boolean createMainSTA) {
	}

	public static void Release() {
	}
}
