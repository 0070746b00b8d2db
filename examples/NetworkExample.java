/*
 * Enables and starts the interface named by the first argument, gives it a static address and
 * reads that back, makes it the default, switches it to DHCP with DHCP-supplied DNS, and finally
 * stops it and prints both state flags. The order of the calls matters. Start is refused while the
 * interface is disabled, and setDefault is refused while it is stopped. The manager tests also
 * expect stop to clear the enabled flag, so the last line should print false for both.
 */
import ej.ecom.network.IPConfiguration;
import ej.ecom.network.NetworkInterfaceManager;

import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * Goes through every job of NetworkInterfaceManager once on the interface named as argument
 * (default "lo"), with documentation addresses (192.0.2.0/24) as configuration values.
 */
public class NetworkExample {

	public static void main(String[] args) throws Exception {
		// getByName gives null when no interface has that name, and every manager call then throws
		// IllegalArgumentException.
		NetworkInterface netif = NetworkInterface.getByName(args.length > 0 ? args[0] : "lo");

		NetworkInterfaceManager.enable(netif);
		NetworkInterfaceManager.start(netif);

		IPConfiguration conf = new IPConfiguration();
		conf.useDHCP(false);
		conf.setIP(InetAddress.getByName("192.0.2.10"));
		conf.setNetmask(InetAddress.getByName("255.255.255.0"));
		conf.setGateway(InetAddress.getByName("192.0.2.1"));
		conf.setDNS(new InetAddress[] { InetAddress.getByName("192.0.2.53"), InetAddress.getByName("192.0.2.54") });
		NetworkInterfaceManager.configure(netif, conf);
		System.out.println("static: " + NetworkInterfaceManager.getIPConfiguration(netif));

		// This must come after start, because a stopped interface makes setDefault throw
		// IOException.
		NetworkInterfaceManager.setDefault(netif);

		IPConfiguration dhcp = new IPConfiguration();
		dhcp.useDHCP(true);
		dhcp.useStaticDNS(false);
		NetworkInterfaceManager.configure(netif, dhcp);
		System.out.println("DHCP: " + NetworkInterfaceManager.getIPConfiguration(netif));

		NetworkInterfaceManager.stop(netif);
		System.out.println("enabled=" + NetworkInterfaceManager.isEnabled(netif) + ", started=" + NetworkInterfaceManager.isStarted(netif));
	}
}
