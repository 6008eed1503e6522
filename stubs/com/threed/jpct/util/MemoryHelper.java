// Stand-in for jPCT-AE's MemoryHelper.
package com.threed.jpct.util;

public class MemoryHelper {
	public static void compact() {
		System.gc();
	}
}
