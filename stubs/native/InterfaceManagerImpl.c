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

#define ERR_TABLE_FULL -1
#define ERR_NOT_ENABLED -2
#define ERR_NOT_STARTED -3

#define NATIVE(function) JNIEXPORT jint JNICALL Java_ej_ecom_network_natives_InterfaceManagerImplNatives_##function
#define NAME_PARAMS JNIEnv* env, jclass cls, jbyteArray name, jint nameOffset, jint nameLength
#define FIND_NETIF netif_t* netif = find(env, name, nameOffset, nameLength); if (netif == NULL) return ERR_TABLE_FULL

typedef struct {
	char name[NAME_SIZE];
	int enabled;
	int started;
} netif_t;

static netif_t netifs[MAX_INTERFACES];
static int netifCount;
static netif_t* defaultNetif;

/* Returns the record of the interface whose C string name is in the array, adding a new one for a
 * name not seen before; NULL when the table is full. */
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
