package ej.bon;

/**
 * Stand-in for the board runtime's Immortals: the JVM has no immortal heap, so the given Runnable
 * just runs at once and allocates on the ordinary heap.
 */
public class Immortals {

	/**
	 * Runs the given Runnable at once.
	 * 
	 * @param runnable the code that allocates the immortal objects
	 */
	public static void run(Runnable runnable) {
		runnable.run();
	}
}
