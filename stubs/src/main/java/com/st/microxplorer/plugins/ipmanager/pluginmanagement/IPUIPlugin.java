/* Stand-in for the host application's class IPUIPlugin (see README): what the host loads for an IP. */
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import com.st.microxplorer.mcu.IP;

import java.awt.Component;
import java.util.List;

/**
 * A plug-in that configures an IP: the host hands it its IP, enables it, shows its panel and reads
 * its state
 */
public abstract class IPUIPlugin {
	/**
	 * The IP that the plug-in configures
	 */
	protected IP ip;

	/**
	 * The configuration state, "OK" or "Error"
	 */
	protected String mState;

	public void setIP(IP clIp) {
		ip = clIp;
	}

	public String getConfigurationState() {
		return mState;
	}

	public abstract Component getUI();

	public abstract void onEnable();

	public abstract void onDisable();

	public abstract void setConfigurationState();

	public abstract List<String> getDependencyList();
}
