/*
 * Declares static native entry points whose bodies come from platform native code rather than
 * Java, for enabling, starting, querying and configuring a network interface. Each identifies the
 * interface by a region of a byte array (array, offset, length), takes a blocking flag and returns
 * an int. No state is held on the Java side, and nothing here enforces an order of calls, so any
 * bracketing between startConfiguration and endConfiguration is left to callers and the native
 * implementation.
 */
package ej.ecom.network.natives;

public class InterfaceManagerImplNatives {
	
	/**
	 * With no Java body, any check of nameOffset and nameLength against the array happens only in
	 * native code, and the int result reaches the caller exactly as native code returns it.
	 */
	public static native int enable(byte[] interfaceName,  int nameOffset,  int nameLength,  boolean blocking);
	public static native int disable(byte[] interfaceName,  int nameOffset,  int nameLength,  boolean blocking);
	public static native int isEnabled(byte[] interfaceName,  int nameOffset,  int nameLength,  boolean blocking);
	
	public static native int start(byte[] interfaceName,  int nameOffset,  int nameLength,  boolean blocking);
	public static native int stop(byte[] interfaceName,  int nameOffset,  int nameLength,  boolean blocking);
	public static native int isStarted(byte[] interfaceName,  int nameOffset,  int nameLength,  boolean blocking);
	
	public static native int isStatic(byte[] interfaceName,  int nameOffset,  int nameLength,  boolean blocking);
	/**
	 * A second array region (array, offset, size) is handed to native code along with the name, so
	 * the caller must allocate it before the call.
	 */
	public static native int getNetmask(byte[] interfaceName,  int nameOffset,  int nameLength,  byte[] netmask, int netmaskOffset, int netmaskSize,  boolean blocking);
	public static native int getGateway(byte[] interfaceName,  int nameOffset,  int nameLength,  byte[] gateway, int gatewayOffset, int gatewaySize,  boolean blocking);
	
	
	public static native int isDNSStatic(byte[] interfaceName,  int nameOffset,  int nameLength,  boolean blocking);
	public static native int getDNSCount(byte[] interfaceName,  int nameOffset,  int nameLength,  boolean blocking);
	/**
	 * The extra int number argument is passed straight through with no Java-side range check.
	 */
	public static native int getDNS(byte[] interfaceName,  int nameOffset,  int nameLength,  byte[] dns, int dnsOffset, int dnsLength,  int number,  boolean blocking);
	
	
	public static native int startConfiguration(byte[] interfaceName,  int nameOffset,  int nameLength,  boolean blocking);
	
	public static native int useDHCP(byte[] interfaceName,  int nameOffset,  int nameLength, boolean use, boolean blocking);
	public static native int setIP(byte[] interfaceName,  int nameOffset,  int nameLength,  byte[] ip, int ipOffset, int ipSize,  boolean blocking);
	public static native int setNetmask(byte[] interfaceName,  int nameOffset,  int nameLength,   byte[] netmask,  int netmaskOffset,  int netmaskSize,  boolean blocking);
	public static native int setGateway(byte[] interfaceName,  int nameOffset,  int nameLength,  byte[] gateway, int gatewayOffset, int gatewaySize,  boolean blocking);
	
	public static native int useStaticDNS(byte[] interfaceName,  int nameOffset,  int nameLength,  boolean use, boolean blocking);
	/**
	 * The number argument is passed through unchecked, as in getDNS.
	 */
	public static native int setDNS(byte[] interfaceName,  int nameOffset,  int nameLength,  byte[] dns, int dnsOffset, int dnsSize,  int number,  boolean blocking);
	
	public static native int endConfiguration(byte[] interfaceName,  int nameOffset,  int nameLength,  boolean blocking);
	public static native int setDefault(byte[] interfaceName,  int nameOffset,  int nameLength,  boolean blocking);
	
}
