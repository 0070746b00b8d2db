/*
 * Stand-in for the board's side of ej.ecom.network.natives.InterfaceManagerImplNatives: JNI
 * functions that keep each interface's state in memory, so that NetworkInterfaceManager runs on a
 * JVM. No real interface is touched. Every call completes at once: it never answers -22
 * (J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT), and the last parameter, the retry flag, is not read.
 */
#include <jni.h>
#include <string.h>

#define MAX_INTERFACES 8
#define NAME_SIZE 64
#define ADDRESS_SIZE 4
#define MAX_DNS 4

#define ERR_TABLE_FULL -1
#define ERR_NOT_ENABLED -2
#define ERR_NOT_STARTED -3
#define ERR_DNS_INDEX -4

#define NATIVE(function) JNIEXPORT jint JNICALL Java_ej_ecom_network_natives_InterfaceManagerImplNatives_##function
#define NAME_PARAMS JNIEnv* env, jclass cls, jbyteArray name, jint nameOffset, jint nameLength
#define ADDRESS_PARAMS jbyteArray address, jint addressOffset, jint addressSize
#define FIND_NETIF netif_t* netif = find(env, name, nameOffset, nameLength); if (netif == NULL) return ERR_TABLE_FULL

typedef struct {
	int isStatic;
	jbyte ip[ADDRESS_SIZE];
	jbyte netmask[ADDRESS_SIZE];
	jbyte gateway[ADDRESS_SIZE];
	int isDNSStatic;
	jbyte dns[MAX_DNS][ADDRESS_SIZE];
	/* the highest DNS index set, plus one */
	int dnsCount;
} configuration_t;

typedef struct {
	char name[NAME_SIZE];
	int enabled;
	int started;
	/* what is read back */
	configuration_t configuration;
	/* what the setters change between startConfiguration and endConfiguration */
	configuration_t pending;
} netif_t;

static netif_t netifs[MAX_INTERFACES];
static int netifCount;
static netif_t* defaultNetif;

/* Returns the record of the interface whose C string name is in the array, adding a new one for a
 * name not seen before (disabled, stopped, DHCP, DNS by DHCP, all addresses 0.0.0.0, no DNS); NULL
 * when the table is full. */
static netif_t* find(JNIEnv* env, jbyteArray name, jint nameOffset, jint nameLength) {
	char buffer[NAME_SIZE] = {0};
	(*env)->GetByteArrayRegion(env, name, nameOffset, nameLength < NAME_SIZE - 1 ? nameLength : NAME_SIZE - 1, (jbyte*) buffer);
	for (int i = 0; i < netifCount; i++) {
		if (strcmp(netifs[i].name, buffer) == 0) {
			return &netifs[i];
		}
	}
	if (netifCount == MAX_INTERFACES) {
		return NULL;
	}
	netif_t* netif = &netifs[netifCount++];
	strcpy(netif->name, buffer);
	return netif;
}

NATIVE(enable)(NAME_PARAMS, jboolean blocking) {
	FIND_NETIF;
	netif->enabled = 1;
	return 0;
}

NATIVE(disable)(NAME_PARAMS, jboolean blocking) {
	FIND_NETIF;
	netif->enabled = 0;
	return 0;
}

NATIVE(isEnabled)(NAME_PARAMS, jboolean blocking) {
	FIND_NETIF;
	return netif->enabled ? 1 : 0;
}

NATIVE(start)(NAME_PARAMS, jboolean blocking) {
	FIND_NETIF;
	if (!netif->enabled) {
		return ERR_NOT_ENABLED;
	}
	netif->started = 1;
	return 0;
}

NATIVE(stop)(NAME_PARAMS, jboolean blocking) {
	FIND_NETIF;
	netif->started = 0;
	return 0;
}

NATIVE(isStarted)(NAME_PARAMS, jboolean blocking) {
	FIND_NETIF;
	return netif->started ? 3 : 0;
}

NATIVE(setDefault)(NAME_PARAMS, jboolean blocking) {
	FIND_NETIF;
	if (!netif->started) {
		return ERR_NOT_STARTED;
	}
	defaultNetif = netif;
	return 0;
}

/* There is no DHCP server here: under DHCP the configuration keeps the values it last held. */
NATIVE(isStatic)(NAME_PARAMS, jboolean blocking) {
	FIND_NETIF;
	return netif->configuration.isStatic ? 0 : 1;
}

NATIVE(getNetmask)(NAME_PARAMS, ADDRESS_PARAMS, jboolean blocking) {
	FIND_NETIF;
	(*env)->SetByteArrayRegion(env, address, addressOffset, ADDRESS_SIZE, netif->configuration.netmask);
	return 0;
}

NATIVE(getGateway)(NAME_PARAMS, ADDRESS_PARAMS, jboolean blocking) {
	FIND_NETIF;
	(*env)->SetByteArrayRegion(env, address, addressOffset, ADDRESS_SIZE, netif->configuration.gateway);
	return 0;
}

NATIVE(isDNSStatic)(NAME_PARAMS, jboolean blocking) {
	FIND_NETIF;
	return netif->configuration.isDNSStatic ? 1 : 0;
}

NATIVE(getDNSCount)(NAME_PARAMS, jboolean blocking) {
	FIND_NETIF;
	return netif->configuration.dnsCount;
}

NATIVE(getDNS)(NAME_PARAMS, ADDRESS_PARAMS, jint index, jboolean blocking) {
	FIND_NETIF;
	if (index < 0 || index >= netif->configuration.dnsCount) {
		return ERR_DNS_INDEX;
	}
	(*env)->SetByteArrayRegion(env, address, addressOffset, ADDRESS_SIZE, netif->configuration.dns[index]);
	return 0;
}

NATIVE(startConfiguration)(NAME_PARAMS, jboolean blocking) {
	FIND_NETIF;
	netif->pending = netif->configuration;
	return 0;
}

NATIVE(useDHCP)(NAME_PARAMS, jboolean use, jboolean blocking) {
	FIND_NETIF;
	netif->pending.isStatic = !use;
	return 0;
}

NATIVE(setIP)(NAME_PARAMS, ADDRESS_PARAMS, jboolean blocking) {
	FIND_NETIF;
	(*env)->GetByteArrayRegion(env, address, addressOffset, ADDRESS_SIZE, netif->pending.ip);
	return 0;
}

NATIVE(setNetmask)(NAME_PARAMS, ADDRESS_PARAMS, jboolean blocking) {
	FIND_NETIF;
	(*env)->GetByteArrayRegion(env, address, addressOffset, ADDRESS_SIZE, netif->pending.netmask);
	return 0;
}

NATIVE(setGateway)(NAME_PARAMS, ADDRESS_PARAMS, jboolean blocking) {
	FIND_NETIF;
	(*env)->GetByteArrayRegion(env, address, addressOffset, ADDRESS_SIZE, netif->pending.gateway);
	return 0;
}

NATIVE(useStaticDNS)(NAME_PARAMS, jboolean use, jboolean blocking) {
	FIND_NETIF;
	netif->pending.isDNSStatic = use;
	return 0;
}

NATIVE(setDNS)(NAME_PARAMS, ADDRESS_PARAMS, jint index, jboolean blocking) {
	FIND_NETIF;
	if (index < 0 || index >= MAX_DNS) {
		return ERR_DNS_INDEX;
	}
	(*env)->GetByteArrayRegion(env, address, addressOffset, ADDRESS_SIZE, netif->pending.dns[index]);
	if (index >= netif->pending.dnsCount) {
		netif->pending.dnsCount = index + 1;
	}
	return 0;
}

NATIVE(endConfiguration)(NAME_PARAMS, jboolean blocking) {
	FIND_NETIF;
	netif->configuration = netif->pending;
	return 0;
}
