/*
 * Groups stream counters, form items, values and a callback target with a PathUtil buffer, which
 * the constructor opens so it is ready for writes.
 */
package unnamed;

import multime.MultiME;

public final class StreamState {

	final PathUtil buffer = new PathUtil();
	int position;
	int limit;
	int mark;
	FormItem[] items;
	public Object[] values;
	String name;
	String title;
	public int count;
	Callback target;

	static {
		MultiME.classLoaded("be");
	}

	public StreamState() {
		buffer.open();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("be");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
