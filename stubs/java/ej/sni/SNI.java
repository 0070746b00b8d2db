package ej.sni;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the board runtime's native interface (SNI): converts Java strings to the C strings
 * that native code reads. Loading it loads the stand-in for the board's natives.
 */
public class SNI {

	static {
		// The board's side of the natives, a stand-in built from stubs/native.
		System.loadLibrary("interfacemanager");
	}

	/**
	 * Writes the bytes of the given string followed by a 0 byte into the given array. A string that
	 * does not fit fails as any array access does.
	 * 
	 * @param javaString the string to convert
	 * @param cString the array that receives the C string
	 */
	public static void toCString(String javaString, byte[] cString) {
		byte[] bytes = javaString.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(bytes, 0, cString, 0, bytes.length);
		cString[bytes.length] = 0;
	}
}
