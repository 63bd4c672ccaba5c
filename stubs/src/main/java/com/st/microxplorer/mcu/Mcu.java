/* Stand-in for the host application's class Mcu (see README): the MCU read from a description file. */
package com.st.microxplorer.mcu;

import com.st.microxplorer.mxsystem.MxSystem;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The MCU of the project: its name, family, IP instances and clock service, as the description
 * file gives them.
 */
public class Mcu {
	private final String m_sName;
	private final String m_sFamily;
	private final String m_sProjectFolder;
	private final Map<String, IP> m_clIps = new LinkedHashMap<String, IP>();
	private final RCCService m_clRccService;

	/**
	 * Build the MCU from its description
	 * 
	 * @param clDescription
	 *            the description's keys (see the README)
	 */
	public Mcu(Properties clDescription) {
		m_sName = clDescription.getProperty("mcu.name");
		m_sFamily = clDescription.getProperty("mcu.family");
		m_sProjectFolder = clDescription.getProperty("project.folder", ".");
		List<String> clInstances = list(clDescription, "ips");
		for (String sInstance : clInstances) {
			m_clIps.put(sInstance, new IP(clDescription, sInstance));
		}
		m_clRccService = new RCCService(clDescription, clInstances);
	}

	public String getName() {
		return m_sName;
	}

	public String getFamily() {
		return m_sFamily;
	}

	/**
	 * @return the folder that a view's Save writes into
	 */
	public String getProjectFolder() {
		return m_sProjectFolder;
	}

	/**
	 * @param sInstanceName
	 *            an IP instance such as "USART1" or "RCC"
	 * @return that IP, or null
	 */
	public IP getIP(String sInstanceName) {
		return m_clIps.get(sInstanceName);
	}

	public List<IP> getIPs() {
		return new ArrayList<IP>(m_clIps.values());
	}

	public RCCService getRCCService() {
		return m_clRccService;
	}

	/**
	 * Make a mode the IP's current one and tell the listeners of the MxSystem, the instance name
	 * as old value and the mode as new value.
	 */
	public void changeMode(IP clIp, String sModeName) {
		clIp.setCurrentMode(sModeName);
		MxSystem.getMxSystem().firePropertyChange(
				new PropertyChangeEvent(this, "EventMcuChangeMode", clIp.getInstanceName(), sModeName));
	}

	/**
	 * @return the comma-separated values of a key, none when it is missing or empty
	 */
	static List<String> list(Properties clDescription, String sKey) {
		List<String> clValues = new ArrayList<String>();
		for (String sValue : clDescription.getProperty(sKey, "").split(",")) {
			if (!sValue.trim().isEmpty()) {
				clValues.add(sValue.trim());
			}
		}
		return clValues;
	}
}
