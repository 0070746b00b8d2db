/*
 * Pins the exact text that IPConfiguration.toString produces for a fully set static configuration
 * and for a fresh one.
 */
package ej.ecom.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

class IPConfigurationTest {

	@Test
	void describesConfigurationWithAndWithoutDNS() throws Exception {
		IPConfiguration conf = new IPConfiguration();
		conf.useDHCP(false);
		conf.setIP(InetAddress.getByName("192.0.2.10"));
		conf.setNetmask(InetAddress.getByName("255.255.255.0"));
		conf.setGateway(InetAddress.getByName("192.0.2.1"));
		conf.useStaticDNS(true);
		conf.setDNS(new InetAddress[] { InetAddress.getByName("192.0.2.53"), InetAddress.getByName("192.0.2.54") });
		assertEquals("IPConfigurationImpl [isStatic=true, ip=/192.0.2.10, netmask=/255.255.255.0, gateway=/192.0.2.1"
				+ ", isDNSStatic=true, dns=/192.0.2.53, /192.0.2.54]", conf.toString());

		// The defaults of a fresh configuration are false for both flags and null for every
		// address, including the DNS array.
		assertEquals("IPConfigurationImpl [isStatic=false, ip=null, netmask=null, gateway=null, isDNSStatic=false, dns=null]",
				new IPConfiguration().toString());
	}
}
