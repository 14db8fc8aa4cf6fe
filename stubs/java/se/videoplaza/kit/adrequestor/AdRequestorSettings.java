// Stand-in for the VideoPlaza ad SDK: the requestor settings, which no ad service reads.
package se.videoplaza.kit.adrequestor;

public class AdRequestorSettings {

	public void setPersistentId(String persistentId) {
	}
}
