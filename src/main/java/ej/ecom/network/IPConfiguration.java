package ej.ecom.network;

import java.net.InetAddress;

/**
 * An IP configuration to apply to a NetworkInterface or read from a NetworkInterface
 */
public class IPConfiguration {

	/**
	 * Is IP static
	 */
	private boolean isStatic;
	/**
	 * The IP address
	 */
	private InetAddress ip;
	/**
	 * The netmask
	 */
	private InetAddress netmask;
	/**
	 * The default gateway
	 */
	private InetAddress gateway;
	/**
	 * Is DNS static
	 */
	private boolean isDNSStatic;
	/**
	 * DNS list
	 */
	private InetAddress[] dns;
	
	/**
	 * Returns if IP is set statically or by DHCP
	 * 
	 * @return true if IP is set statically, false otherwise
	 */
	public boolean isStatic() {
		// A new configuration starts with both flags false, meaning DHCP for the IP and
		// DHCP-provided DNS.
		return this.isStatic;
	}
	
	/**
	 * Sets if IP is set statically
	 * 
	 * @param use true to use DHCP, false to use a static IP
	 */
	public void useDHCP(boolean use) {
		// The flag is stored inverted: useDHCP(true) clears isStatic and useDHCP(false) sets it,
		// so the parameter reads opposite to the stored field.
		this.isStatic = !use;
	}

	/**
	 * Retrieves the IP address set on this configuration
	 * 
	 * @return the IP address set on this configuration, null if not set
	 */
	public InetAddress getIP() {
		return this.ip;
	}
	
	/**
	 * Sets the IP address to set on this configuration
	 * 
	 * @param ip the IP address to set on this configuration
	 */
	public void setIP(InetAddress ip) {
		this.ip = ip;
	}

	/**
	 * Retrieves the netmask set on this configuration
	 * 
	 * @return the netmask set on this configuration, null if not set
	 */
	public InetAddress getNetmask() {
		return this.netmask;
	}
	
	/**
	 * Sets the netmask to set on this configuration
	 * 
	 * @param netmask the netmask to set on this configuration
	 */
	public void setNetmask(InetAddress netmask) {
		this.netmask = netmask;
	}

	/**
	 * Retrieves the gateway set on this configuration
	 * 
	 * @return the gateway set on this configuration, null if not set
	 */
	public InetAddress getGateway() {
		return this.gateway;
	}
	
	/**
	 * Sets the gateway to set on this configuration
	 * 
	 * @param gateway the gateway to set on this configuration
	 */
	public void setGateway(InetAddress gateway) {
		this.gateway = gateway;
	}

	/**
	 * Returns if DNS is set statically or by DHCP
	 * 
	 * @return true if DNS is set statically, false otherwise
	 */
	public boolean isDNSStatic() {
		return this.isDNSStatic;
	}
	
	/**
	 * Sets if DNS is set statically
	 * 
	 * @param use true to use static DNS, false to get DNS by DHCP
	 */
	public void useStaticDNS(boolean use) {
		this.isDNSStatic = use;
	}

	/**
	 * Retrieves the list of DNS set on this configuration
	 * 
	 * @return the list of DNS set on this configuration, null if not set
	 */
	public InetAddress[] getDNS() {
		return this.dns;
	}
	
	/**
	 * Sets the list of DNS to set on this configuration
	 * 
	 * @param DNS the list of DNS to set on this configuration
	 */
	public void setDNS(InetAddress[] DNS) {
		// The array is kept by reference, so later changes the caller makes to it show through
		// getDNS.
		this.dns = DNS;
	}
	
	@Override
	public String toString() {
		String str = "IPConfigurationImpl [";
		str += "isStatic=" + this.isStatic;
		str += ", ip=" + this.ip;
		str += ", netmask=" + this.netmask;
		str += ", gateway=" + this.gateway;
		str += ", isDNSStatic=" + this.isDNSStatic;
		str += ", dns=";
		// A null list and an empty list both print as "null". Every entry but the last is followed
		// by ", ", so two entries print as "dns=a, b".
		if (this.dns != null && this.dns.length != 0) {
			for (int i = 0; i < this.dns.length - 1; i++) {
				str += this.dns[i];
				str += ", ";
			}
			str += this.dns[this.dns.length - 1];
		} else {
			str += "null";
		}
		str += "]";
		return str;
	}
}
