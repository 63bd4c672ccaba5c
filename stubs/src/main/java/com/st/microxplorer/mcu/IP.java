/* Stand-in for the host application's class IP (see README): one IP instance of the description. */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * An IP instance: its modes (the current one first), its reference parameters, the values stored
 * for it and the conditions that hold on it.
 */
public class IP {
	/**
	 * The conditions of this IP that hold, such as "LPUART1SourceLSE" on the RCC
	 */
	public final Parser parser;

	private final String m_sName;
	private final String m_sInstanceName;
	private final List<Mode> m_clModes = new ArrayList<Mode>();
	private final Map<String, RefParameter> m_clRefParameters = new LinkedHashMap<String, RefParameter>();
	private final Map<String, String> m_clValues = new LinkedHashMap<String, String>();
	private final List<String> m_clSharedComponents;

	/**
	 * Read the instance's keys from the description
	 */
	IP(Properties clDescription, String sInstanceName) {
		m_sInstanceName = sInstanceName;
		m_sName = clDescription.getProperty(sInstanceName + ".ip", sInstanceName);
		parser = new Parser(Mcu.list(clDescription, sInstanceName + ".conditions"));
		m_clSharedComponents = Mcu.list(clDescription, sInstanceName + ".sharedComponents");
		for (String sMode : Mcu.list(clDescription, sInstanceName + ".modes")) {
			List<String> clParamNames = Mcu.list(clDescription, sInstanceName + ".mode." + sMode);
			m_clModes.add(new Mode(sMode, clParamNames));
			for (String sParam : clParamNames) {
				if (!m_clRefParameters.containsKey(sParam)) {
					m_clRefParameters.put(sParam,
							new RefParameter(sParam, clDescription, sInstanceName + ".param." + sParam));
				}
			}
		}
	}

	public String getName() {
		return m_sName;
	}

	public String getInstanceName() {
		return m_sInstanceName;
	}

	/**
	 * @return the modes, the current one first
	 */
	public List<Mode> getModesSet() {
		return m_clModes;
	}

	/**
	 * Make the named mode the current one
	 */
	public void setCurrentMode(String sModeName) {
		for (Mode clMode : m_clModes) {
			if (clMode.getInternalName().equals(sModeName)) {
				m_clModes.remove(clMode);
				m_clModes.add(0, clMode);
				return;
			}
		}
	}

	public RefParameter getRefParameter(String sName) {
		return m_clRefParameters.get(sName);
	}

	/**
	 * @return the value stored for the parameter, or null when none is
	 */
	public String getParameter(String sName) {
		return m_clValues.get(sName);
	}

	/**
	 * @return the stored values by parameter name
	 */
	public Map<String, String> getParameters() {
		return m_clValues;
	}

	public List<String> getSharedComponents() {
		return m_clSharedComponents;
	}

	/**
	 * The conditions that hold on an IP
	 */
	public static class Parser {
		private final Set<String> m_clConditions;

		Parser(List<String> clConditions) {
			m_clConditions = new HashSet<String>(clConditions);
		}

		public boolean checkCondition(String sCondition) {
			return m_clConditions.contains(sCondition);
		}
	}
}
