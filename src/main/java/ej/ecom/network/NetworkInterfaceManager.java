package ej.ecom.network;

import ej.bon.Immortals;
import ej.ecom.network.natives.InterfaceManagerImplNatives;
import ej.sni.SNI;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Implementation of network interface manager.
 */
public class NetworkInterfaceManager {
	
	// returned by native code when the call blocked and must be retried
	private static final int J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT = -22;
	
	/**
	 * Buffer to store the name of the interface as a C string.
	 */
	private static byte[] netifName;
	
	/**
	 * Buffer used to store the IP address in the form of byte array.
	 */
	private static byte[] address;
	
	/**
	 * Guards the shared netifName and address buffers. Every public method writes netifName and
	 * calls natives under this lock; the private helpers take no lock and rely on the caller
	 * holding it with netifName already filled.
	 */
	private static Object monitor = new Object();
	
	static {
		// The buffers are allocated inside Immortals.run, so they are immortal objects; the same
		// two arrays are handed to every native call.
		Immortals.run(new Runnable() {
			@Override
			public void run() {
				// address holds four bytes, so only IPv4 addresses pass through it in full.
				NetworkInterfaceManager.netifName = new byte[64];
				NetworkInterfaceManager.address = new byte[4];
			}
		});
	}
	
	/**
	 * Enables the given network interface.
	 * <br>
	 * If the operation could be achieved right after the method call, then the method will return.
	 * <br>
	 * If the operation could be completed later, then the method will return directly after registering the operation to complete. However,
	 * the state returned by {@link #isEnabled(NetworkInterface)} won't change directly. Later, when the operation has completed, the state
	 * returned by {@link #isEnabled(NetworkInterface)} will have the new state.
	 * 
	 * @param netif the network interface to enable, may not be null
	 * 
	 * @throws IllegalArgumentException thrown when parameter is null
	 * @throws IllegalStateException thrown when the given network interface cannot be enabled
	 * @throws IOException thrown when the operation cannot be carried out
	 * 
	 * @see #disable(NetworkInterface)
	 */
	public static void enable(NetworkInterface netif) throws IllegalStateException, IOException {
		if (netif == null) {
			throw new IllegalArgumentException();
		}
		
		synchronized (monitor) {
			SNI.toCString(netif.getName(), netifName);
			int err = InterfaceManagerImplNatives.enable(netifName, 0, netifName.length, false);
			// A result of J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT means the call must be repeated,
			// now with the last argument true. The loop has no retry limit and holds the monitor
			// while it repeats; every native call in this class follows the same pattern.
			while (err == J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				err = InterfaceManagerImplNatives.enable(netifName, 0, netifName.length, true);
			}
			
			// Negative codes surface as IllegalStateException without the code, unlike start and
			// stop, which throw IOException carrying it.
			if (err < 0) {
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * Disables the given network interface.
	 * <br>
	 * If the operation could be achieved right after the method call, then the method will return.
	 * <br>
	 * If the operation could be completed later, then the method will return directly after registering the operation to complete. However,
	 * the state returned by {@link #isEnabled(NetworkInterface)} won't change directly. Later, when the operation has completed, the state
	 * returned by {@link #isEnabled(NetworkInterface)} will have the new state.
	 * 
	 * @param netif the network interface to disable, may not be null
	 * 
	 * @throws IllegalArgumentException thrown when parameter is null
	 * @throws IllegalStateException thrown when the given network interface cannot be disabled
	 * @throws IOException thrown when the operation cannot be carried out
	 * 
	 * @see #enable(NetworkInterface)
	 */
	public static void disable(NetworkInterface netif) throws IllegalStateException, IOException {
		if (netif == null) {
			throw new IllegalArgumentException();
		}
		
		synchronized (monitor) {
			SNI.toCString(netif.getName(), netifName);
			int err = InterfaceManagerImplNatives.disable(netifName, 0, netifName.length, false);
			while (err == J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				err = InterfaceManagerImplNatives.disable(netifName, 0, netifName.length, true);
			}
			
			if (err < 0) {
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * Checks if the given network interface is enabled.
	 * 
	 * @param netif the network interface, may not be null
	 * @return true if the network interface is enabled, false otherwise.
	 * 
	 * @throws IllegalArgumentException thrown when parameter is null
	 */
	public static boolean isEnabled(NetworkInterface netif) {
		if (netif == null) {
			throw new IllegalArgumentException();
		}
		
		synchronized (monitor) {
			SNI.toCString(netif.getName(), netifName);
			int res = InterfaceManagerImplNatives.isEnabled(netifName, 0, netifName.length, false);
			while (res == J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				res = InterfaceManagerImplNatives.isEnabled(netifName, 0, netifName.length, true);
			}
			
			// Only exactly 1 counts as enabled; any other value, errors included, yields false
			// rather than an exception.
			if (res < 0 || res != 1) { // 1 means that the network interface is enabled
				return false;
			} else {
				return true;
			}
		}
	}
	
	/**
	 * Starts the given network interface.
	 * <br>
	 * If the operation could be achieved right after the method call, then the method will return.
	 * <br>
	 * If the operation could be completed later, then the method will return directly after registering the operation to complete. However,
	 * the state returned by {@link #isStarted(NetworkInterface)} won't change directly. Later, when the operation has completed, the state
	 * returned by {@link #isStarted(NetworkInterface)} will have the new state.
	 * 
	 * @param netif the network interface to start, may not be null
	 * 
	 * @throws IllegalArgumentException thrown when parameter is null
	 * @throws IOException thrown when the operation cannot be carried out
	 * 
	 * @see #stop(NetworkInterface)
	 */
	public static void start(NetworkInterface netif) throws IOException {
		if (netif == null) {
			throw new IllegalArgumentException();
		}
		
		synchronized (monitor) {
			SNI.toCString(netif.getName(), netifName);
			int err = InterfaceManagerImplNatives.start(netifName, 0, netifName.length, false);
			while (err == J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				err = InterfaceManagerImplNatives.start(netifName, 0, netifName.length, true);
			}
			if (err < 0) {
				throw new IOException("Cannot start interface (err=" + err + ")");
			}
		}
	}

	/**
	 * Stops the given network interface.
	 * <br>
	 * If the operation could be achieved right after the method call, then the method will return.
	 * <br>
	 * If the operation could be completed later, then the method will return directly after registering the operation to complete. However,
	 * the state returned by {@link #isEnabled(NetworkInterface)} won't change directly. Later, when the operation has completed, the state
	 * returned by {@link #isEnabled(NetworkInterface)} will have the new state.
	 * 
	 * @param netif the network interface to stop, may not be null
	 * 
	 * @throws IllegalArgumentException thrown when parameter is null
	 * @throws IOException thrown when the operation cannot be carried out
	 * 
	 * @see #start(NetworkInterface)
	 */
	public static void stop(NetworkInterface netif) throws IOException  {
		// There is no null check here: disable runs first and throws IllegalArgumentException for
		// null. The monitor is reentrant, so the nested lock in disable is fine. If disable fails,
		// its IllegalStateException escapes and the stop native is never called.
		synchronized (monitor) {
			disable(netif);
			// disable already wrote the same name; it is written again before the stop native
			// reads the buffer.
			SNI.toCString(netif.getName(), netifName);
			int err = InterfaceManagerImplNatives.stop(netifName, 0, netifName.length, false);
			while (err == J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				err = InterfaceManagerImplNatives.stop(netifName, 0, netifName.length, true);
			}
			if (err < 0) {
				throw new IOException("Cannot stop interface (err=" + err + ")");
			}
		}
	}

	/**
	 * Checks if the given network interface is started.
	 * 
	 * @param netif the network interface, may not be null
	 * @return true if the network interface is started, false otherwise.
	 * 
	 * @throws IllegalArgumentException thrown when parameter is null
	 */
	public static boolean isStarted(NetworkInterface netif) {
		if (netif == null) {
			throw new IllegalArgumentException();
		}
		
		synchronized (monitor) {
			SNI.toCString(netif.getName(), netifName);
			int res = InterfaceManagerImplNatives.isStarted(netifName, 0, netifName.length, false);
			while (res == J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				res = InterfaceManagerImplNatives.isStarted(netifName, 0, netifName.length, true);
			}
			
			// Only exactly 3 counts as started; every other value, errors included, yields false.
			if (res < 0 || res != 3) { // 3 means that the network interface is started
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Retrieves the IP configuration of the given network interface.
	 * 
	 * @param netif the network interface, may not be null
	 * @return the IP configuration of the given network interface
	 * 
	 * @throws IllegalArgumentException thrown when parameter is null
	 * @throws IOException thrown when the IP configuration cannot be retrieved
	 */
	public static IPConfiguration getIPConfiguration(NetworkInterface netif) throws IOException {
		if (netif == null) {
			throw new IllegalArgumentException();
		}
		
		synchronized (monitor) {
			// The name must be in netifName before any helper below runs, since they all read it.
			SNI.toCString(netif.getName(), netifName);
			IPConfiguration conf = new IPConfiguration();
			
			// IP
			conf.useDHCP(!NetworkInterfaceManager.isStatic());
			// The IP is taken from the java.net interface list, not from a native. The loop does
			// not stop at the first match, so if several interfaces share the name the last one's
			// first address wins; with no match the IP stays null.
			Enumeration<NetworkInterface> netifs = NetworkInterface.getNetworkInterfaces();
			NetworkInterface tmpNetif = null;
			while (netifs.hasMoreElements()) {
				tmpNetif = netifs.nextElement();
				if (tmpNetif != null && tmpNetif.getName().equals(netif.getName())) {
					Enumeration<InetAddress> netifAddrs = tmpNetif.getInetAddresses();
					// Only add first IP address.
					if (netifAddrs.hasMoreElements()) {
						conf.setIP(netifAddrs.nextElement());
					}
				}
			}
			
			// Netmask
			conf.setNetmask(NetworkInterfaceManager.getNetmask());
			
			// Gateway
			conf.setGateway(NetworkInterfaceManager.getGateway());
			
			// DNS
			conf.useStaticDNS(NetworkInterfaceManager.isDNSStatic());
			
			// Entries that come back null are dropped, so the array can be shorter than count.
			// With zero entries the result is an empty array, not null.
			int count = NetworkInterfaceManager.getDNSCount();
			List<InetAddress> list = new ArrayList<InetAddress>(count);
			for (int i=0 ; i<count; i++) {
				InetAddress dns = NetworkInterfaceManager.getDNS(i);
				if (dns != null) {
					list.add(dns);
				}
			}
			
			conf.setDNS(list.toArray(new InetAddress[list.size()]));
			
			return conf;
		}
	}

	/**
	 * Configures the given network interface with the given IP configuration.
	 * <br>
	 * If the operation could be achieved right after the method call, then the method will return.
	 * <br>
	 * If the operation could be completed later, then the method will return directly after registering the operation to complete. However,
	 * the state returned by {@link #getIPConfiguration(NetworkInterface)} won't change directly. Later, when the operation has completed, the
	 * state returned by {@link #getIPConfiguration(NetworkInterface)} will have the new state.
	 * 
	 * @param netif the network interface, may not be null
	 * @param conf the IP configuration, may not be null
	 * 
	 * @throws IllegalArgumentException thrown when parameter is null
	 * @throws IOException thrown when the operation cannot be carried out
	 */
	public static void configure(NetworkInterface netif, IPConfiguration conf) throws IOException {
		if (netif == null || conf == null) {
			throw new IllegalArgumentException();
		}
		
		synchronized (monitor) {
			SNI.toCString(netif.getName(), netifName);

			// Every setter below runs between startConfiguration and endConfiguration. If any of
			// them throws, endConfiguration is skipped and the exception propagates.
			NetworkInterfaceManager.startConfiguration();
			
			// On the static path, fields left null are not written, so the interface keeps
			// whatever it had for them. useStaticDNS is not called here, and DNS entries are
			// written whatever conf.isDNSStatic() says.
			if (conf.isStatic()) {
				// IP address
				NetworkInterfaceManager.useDHCP(false);
				
				// IP
				if (conf.getIP() != null) {
					NetworkInterfaceManager.setIP(conf.getIP());
				}
				
				// Netmask
				if (conf.getNetmask() != null) {
					NetworkInterfaceManager.setNetmask(conf.getNetmask());
				}
				
				// Gateway
				if (conf.getGateway() != null) {
					NetworkInterfaceManager.setGateway(conf.getGateway());
				}
				
				// DNS
				InetAddress[] dns = conf.getDNS();
				if (dns != null) {
					// Each entry goes to the native index equal to its array position; a null
					// entry throws NullPointerException from getAddress in setDNS.
					for (int i=0; i<dns.length; i++) {
						NetworkInterfaceManager.setDNS(dns[i], i);
					}
				}
				
			} else {
				// DHCP
				NetworkInterfaceManager.useDHCP(true);
				
				// Under DHCP, DNS entries are written only when static DNS is requested; otherwise
				// DNS is left to DHCP.
				if (conf.isDNSStatic()) {
					NetworkInterfaceManager.useStaticDNS(true);
					
					// DNS
					InetAddress[] dns = conf.getDNS();
					if (dns != null) {
						for (int i=0; i<dns.length; i++) {
							NetworkInterfaceManager.setDNS(dns[i], i);
						}
					}
				} else {
					NetworkInterfaceManager.useStaticDNS(false);
				}
			}
			
			NetworkInterfaceManager.endConfiguration();
		}
	}

	/**
	 * Set the given interface as default.
	 * 
	 * @param netif network interface
	 * 
	 * @throws IllegalArgumentException thrown when parameter is null
	 * @throws IOException thrown when the operation cannot be carried out
	 */
	public static void setDefault(NetworkInterface netif) throws IOException {
		if (netif == null) {
			throw new IllegalArgumentException();
		}
		
		synchronized (monitor) {
			SNI.toCString(netif.getName(), netifName);
			
			int err = InterfaceManagerImplNatives.setDefault(netifName, 0, netifName.length, false);
			while (err == J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				err = InterfaceManagerImplNatives.setDefault(netifName, 0, netifName.length, true);
			}
			
			if (err < 0) {
				throw new IOException("Cannot set default interface (err=" + err + ")");
			}
		}
	}
	
	private static boolean isStatic() throws IOException {
		int res = InterfaceManagerImplNatives.isStatic(netifName, 0, netifName.length, false);
		while (res == J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			res = InterfaceManagerImplNatives.isStatic(netifName, 0, netifName.length, true);
		}
		
		// A negative code throws; below, any non-negative value other than 0 is read as DHCP.
		if (res < 0) {
			throw new IOException("Cannot retrieve IP config (err=" + res + ")");
		}
		
		// 0 means that IP is static
		if (res == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	private static InetAddress getNetmask() throws IOException {
		InetAddress inet = null;

		int err = InterfaceManagerImplNatives.getNetmask(netifName, 0, netifName.length, address, 0, address.length, false);
		while (err == J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			err = InterfaceManagerImplNatives.getNetmask(netifName, 0, netifName.length, address, 0, address.length, true);
		}
		
		if (err < 0) {
			throw new IOException("Cannot retrieve IP config netmask (err=" + err + ")");
		} else {
			try {
				StringBuilder sb = new StringBuilder();
				sb.append(0xFF & address[0]).append('.').append(0xFF & address[1]).append('.');
				sb.append(0xFF & address[2]).append('.').append(0xFF & address[3]);
				inet = InetAddress.getByName(sb.toString());
			} catch (IllegalArgumentException ex) {
				// Cannot do anything, do not return an address
			} catch (UnknownHostException ex) {
				// Cannot do anything, do not return an address
			}
		}
		
		return inet;
	}
	
	private static InetAddress getGateway() throws IOException {
		InetAddress inet = null;

		int err = InterfaceManagerImplNatives.getGateway(netifName, 0, netifName.length, address, 0, address.length, false);
		while (err == J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			err = InterfaceManagerImplNatives.getGateway(netifName, 0, netifName.length, address, 0, address.length, true);
		}
		
		if (err < 0) {
			throw new IOException("Cannot retrieve IP config gateway (err=" + err + ")");
		} else {
			try {
				StringBuilder sb = new StringBuilder();
				sb.append(0xFF & address[0]).append('.').append(0xFF & address[1]).append('.');
				sb.append(0xFF & address[2]).append('.').append(0xFF & address[3]);
				inet = InetAddress.getByName(sb.toString());
			} catch (IllegalArgumentException ex) {
				// Cannot do anything, do not return an address
			} catch (UnknownHostException ex) {
				// Cannot do anything, do not return an address
			}
		}
		
		return inet;
	}
	
	private static boolean isDNSStatic() throws IOException {
		int res = InterfaceManagerImplNatives.isDNSStatic(netifName, 0, netifName.length, false);
		while (res == J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			res = InterfaceManagerImplNatives.isDNSStatic(netifName, 0, netifName.length, true);
		}
		
		if (res < 0) {
			throw new IOException("Cannot retrieve DNS config (err=" + res + ")");
		}
		
		// 1 means that DNS is static, 0 otherwise
		if (res == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	private static int getDNSCount() throws IOException {
		int res = InterfaceManagerImplNatives.getDNSCount(netifName, 0, netifName.length, false);
		while (res == J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			res = InterfaceManagerImplNatives.getDNSCount(netifName, 0, netifName.length, true);
		}
		
		// A negative count throws, so the caller can size its list with the result directly.
		if (res < 0) {
			throw new IOException("Cannot retrieve the number of registered DNS (err=" + res + ")");
		}
		
		return res;
	}
	
	private static InetAddress getDNS(int index) throws IOException {
		InetAddress inet = null;

		// index is passed to the native unchanged; getIPConfiguration only asks for indexes below
		// getDNSCount().
		int err = InterfaceManagerImplNatives.getDNS(netifName, 0, netifName.length, address, 0, address.length, index, false);
		while (err == J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			err = InterfaceManagerImplNatives.getDNS(netifName, 0, netifName.length, address, 0, address.length, index, true);
		}
		
		if (err < 0) {
			throw new IOException("Cannot retrieve DNS IP address (err=" + err + ")");
		} else {
			try {
				StringBuilder sb = new StringBuilder();
				sb.append(0xFF & address[0]).append('.').append(0xFF & address[1]).append('.');
				sb.append(0xFF & address[2]).append('.').append(0xFF & address[3]);
				inet = InetAddress.getByName(sb.toString());
			} catch (IllegalArgumentException ex) {
				// Cannot do anything, do not return an address
			} catch (UnknownHostException ex) {
				// Cannot do anything, do not return an address
			}
		}
		
		return inet;
	}
	
	private static void startConfiguration() throws IOException {
		int err = InterfaceManagerImplNatives.startConfiguration(netifName, 0, netifName.length, false);
		while (err == J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			err = InterfaceManagerImplNatives.startConfiguration(netifName, 0, netifName.length, true);
		}
		
		if (err < 0) {
			throw new IOException("Cannot apply (start) configuration (err=" + err + ")");
		}
	}
	
	private static void useDHCP(boolean use) throws IOException {
		int err = InterfaceManagerImplNatives.useDHCP(netifName, 0, netifName.length, use, false);
		while (err == J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			err = InterfaceManagerImplNatives.useDHCP(netifName, 0, netifName.length, use, true);
		}
		
		if (err < 0) {
			throw new IOException("Cannot use DHCP (err=" + err + ")");
		}
	}
	
	private static void setIP(InetAddress ip) throws IOException {
		// Exactly address.length (4) bytes are copied: a 16-byte IPv6 address contributes only its
		// first four bytes, and a shorter array would make arraycopy throw
		// IndexOutOfBoundsException. The netmask, gateway and DNS setters do the same.
		System.arraycopy(ip.getAddress(), 0, address, 0, address.length);
		
		int err = InterfaceManagerImplNatives.setIP(netifName, 0, netifName.length, address, 0, address.length, false);
		while (err == J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			err = InterfaceManagerImplNatives.setIP(netifName, 0, netifName.length, address, 0, address.length, true);
		}
		
		if (err < 0) {
			throw new IOException("Cannot set IP (err=" + err + ")");
		}
	}
	
	private static void setNetmask(InetAddress netmask) throws IOException {
		System.arraycopy(netmask.getAddress(), 0, address, 0, address.length);
		
		int err = InterfaceManagerImplNatives.setNetmask(netifName, 0, netifName.length, address, 0, address.length, false);
		while (err == J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			err = InterfaceManagerImplNatives.setNetmask(netifName, 0, netifName.length, address, 0, address.length, true);
		}
		
		if (err < 0) {
			throw new IOException("Cannot set netmask (err=" + err + ")");
		}
	}
	
	private static void setGateway(InetAddress gateway) throws IOException {
		System.arraycopy(gateway.getAddress(), 0, address, 0, address.length);
		
		int err = InterfaceManagerImplNatives.setGateway(netifName, 0, netifName.length, address, 0, address.length, false);
		while (err == J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			err = InterfaceManagerImplNatives.setGateway(netifName, 0, netifName.length, address, 0, address.length, true);
		}
		
		if (err < 0) {
			throw new IOException("Cannot set gateway (err=" + err + ")");
		}
	}
	
	private static void useStaticDNS(boolean use) throws IOException {
		int err = InterfaceManagerImplNatives.useStaticDNS(netifName, 0, netifName.length, use, false);
		while (err == J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			err = InterfaceManagerImplNatives.useStaticDNS(netifName, 0, netifName.length, use, true);
		}
		
		if (err < 0) {
			throw new IOException("Cannot use static DNS (err=" + err + ")");
		}
	}
	
	private static void setDNS(InetAddress dns, int index) throws IOException {
		System.arraycopy(dns.getAddress(), 0, address, 0, address.length);
		
		int err = InterfaceManagerImplNatives.setDNS(netifName, 0, netifName.length, address, 0, address.length, index, false);
		while (err == J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			err = InterfaceManagerImplNatives.setDNS(netifName, 0, netifName.length, address, 0, address.length, index, true);
		}
		
		if (err < 0) {
			throw new IOException("Cannot set DNS (err=" + err + ")");
		}
	}
	
	private static void endConfiguration() throws IOException {
		int err = InterfaceManagerImplNatives.endConfiguration(netifName, 0, netifName.length, false);
		while (err == J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			err = InterfaceManagerImplNatives.endConfiguration(netifName, 0, netifName.length, true);
		}
		
		if (err < 0) {
			throw new IOException("Cannot apply (end) configuration (err=" + err + ")");
		}
	}
}
