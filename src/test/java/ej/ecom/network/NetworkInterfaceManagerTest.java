/*
 * Drives the static NetworkInterfaceManager calls against the loopback interface "lo", which every
 * test shares. Enabled, started and configuration state persists between tests, and JUnit fixes no
 * test order. So each test first brings the interface into the state it needs rather than relying
 * on a previous test. The two helpers at the end build configurations from literal addresses.
 */
package ej.ecom.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;

import org.junit.jupiter.api.Test;

class NetworkInterfaceManagerTest {

	private final NetworkInterface lo;

	NetworkInterfaceManagerTest() throws Exception {
		// On a host with no interface named "lo" this is null, and the calls below then fail with
		// IllegalArgumentException.
		this.lo = NetworkInterface.getByName("lo");
	}

	@Test
	void enablesThenDisables() throws Exception {
		NetworkInterfaceManager.enable(this.lo);
		assertTrue(NetworkInterfaceManager.isEnabled(this.lo));
		NetworkInterfaceManager.disable(this.lo);
		assertFalse(NetworkInterfaceManager.isEnabled(this.lo));
	}

	@Test
	void startsThenStopsAndStopDisables() throws Exception {
		NetworkInterfaceManager.enable(this.lo);
		NetworkInterfaceManager.start(this.lo);
		assertTrue(NetworkInterfaceManager.isStarted(this.lo));
		NetworkInterfaceManager.stop(this.lo);
		assertFalse(NetworkInterfaceManager.isStarted(this.lo));
		// Stop also clears the enabled flag, so a later start needs a new enable first.
		assertFalse(NetworkInterfaceManager.isEnabled(this.lo));
	}

	@Test
	void refusesStartWhenDisabledAndDefaultWhenStopped() throws Exception {
		// Stopping here leaves the interface disabled as well, whatever an earlier test left it
		// in, so start must fail.
		NetworkInterfaceManager.stop(this.lo);
		IOException e = assertThrows(IOException.class, () -> NetworkInterfaceManager.start(this.lo));
		// The failure text must end in "(err=" followed by a negative integer and ")", for example
		// "(err=-3)". The message is also passed as the assertion's failure text.
		assertTrue(e.getMessage().matches(".*\\(err=-\\d+\\)"), e.getMessage());
		assertThrows(IOException.class, () -> NetworkInterfaceManager.setDefault(this.lo));

		NetworkInterfaceManager.enable(this.lo);
		NetworkInterfaceManager.start(this.lo);
		// Once the interface is enabled and started again, the same setDefault call succeeds.
		assertDoesNotThrow(() -> NetworkInterfaceManager.setDefault(this.lo));
	}

	@Test
	void refusesNullInterface() {
		// Every entry point rejects a null interface with IllegalArgumentException. Configure also
		// rejects a null configuration.
		assertThrows(IllegalArgumentException.class, () -> NetworkInterfaceManager.enable(null));
		assertThrows(IllegalArgumentException.class, () -> NetworkInterfaceManager.disable(null));
		assertThrows(IllegalArgumentException.class, () -> NetworkInterfaceManager.isEnabled(null));
		assertThrows(IllegalArgumentException.class, () -> NetworkInterfaceManager.start(null));
		assertThrows(IllegalArgumentException.class, () -> NetworkInterfaceManager.stop(null));
		assertThrows(IllegalArgumentException.class, () -> NetworkInterfaceManager.isStarted(null));
		assertThrows(IllegalArgumentException.class, () -> NetworkInterfaceManager.getIPConfiguration(null));
		assertThrows(IllegalArgumentException.class, () -> NetworkInterfaceManager.configure(null, new IPConfiguration()));
		assertThrows(IllegalArgumentException.class, () -> NetworkInterfaceManager.configure(this.lo, null));
		assertThrows(IllegalArgumentException.class, () -> NetworkInterfaceManager.setDefault(null));
	}

	@Test
	void readsBackStaticConfiguration() throws Exception {
		InetAddress[] dns = addresses("192.0.2.53", "192.0.2.54");
		NetworkInterfaceManager.configure(this.lo, staticConfiguration(dns));

		IPConfiguration conf = NetworkInterfaceManager.getIPConfiguration(this.lo);
		assertTrue(conf.isStatic());
		// The expected address is the first one the JDK lists for "lo", not the configured
		// 192.0.2.10.
		assertEquals(this.lo.getInetAddresses().nextElement(), conf.getIP());
		assertEquals(InetAddress.getByName("255.255.255.0"), conf.getNetmask());
		assertEquals(InetAddress.getByName("192.0.2.1"), conf.getGateway());
		assertArrayEquals(dns, conf.getDNS());
	}

	@Test
	void configuresDHCPWithStaticThenDHCPDNS() throws Exception {
		IPConfiguration conf = new IPConfiguration();
		conf.useDHCP(true);
		// DHCP for the address can be combined with static DNS. Reading back then shows isStatic
		// false but isDNSStatic true.
		conf.useStaticDNS(true);
		conf.setDNS(addresses("192.0.2.53"));
		NetworkInterfaceManager.configure(this.lo, conf);
		IPConfiguration read = NetworkInterfaceManager.getIPConfiguration(this.lo);
		assertFalse(read.isStatic());
		assertTrue(read.isDNSStatic());

		// The same object is reused with only the DNS flag flipped, so DNS falls back to DHCP as
		// well.
		conf.useStaticDNS(false);
		NetworkInterfaceManager.configure(this.lo, conf);
		read = NetworkInterfaceManager.getIPConfiguration(this.lo);
		assertFalse(read.isStatic());
		assertFalse(read.isDNSStatic());
	}

	@Test
	void failedConfigurationChangesNothing() throws Exception {
		// The configuration is captured as text so that the whole state can be compared after the
		// failed call.
		String before = NetworkInterfaceManager.getIPConfiguration(this.lo).toString();
		// The five DNS servers are expected to make configure throw IOException. The gateway is
		// also changed, so that any partial apply would alter the text compared below.
		IPConfiguration tooManyDNS = staticConfiguration(
				addresses("192.0.2.51", "192.0.2.52", "192.0.2.53", "192.0.2.54", "192.0.2.55"));
		tooManyDNS.setGateway(InetAddress.getByName("192.0.2.254"));

		assertThrows(IOException.class, () -> NetworkInterfaceManager.configure(this.lo, tooManyDNS));
		assertEquals(before, NetworkInterfaceManager.getIPConfiguration(this.lo).toString());
	}

	private static IPConfiguration staticConfiguration(InetAddress[] dns) throws Exception {
		IPConfiguration conf = new IPConfiguration();
		conf.useDHCP(false);
		conf.setIP(InetAddress.getByName("192.0.2.10"));
		conf.setNetmask(InetAddress.getByName("255.255.255.0"));
		conf.setGateway(InetAddress.getByName("192.0.2.1"));
		conf.setDNS(dns);
		return conf;
	}

	/**
	 * InetAddress.getByName parses numeric literals such as these directly, without a name lookup.
	 */
	private static InetAddress[] addresses(String... names) throws Exception {
		InetAddress[] addresses = new InetAddress[names.length];
		for (int i = 0; i < names.length; i++) {
			addresses[i] = InetAddress.getByName(names[i]);
		}
		return addresses;
	}
}
