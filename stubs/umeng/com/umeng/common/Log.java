// Stands in for the Umeng SDK's log switch: just the flag the app sets.
package com.umeng.common;

public class Log {

	public static boolean LOG = false;
}
