/* Stand-in for the host application's class Mode (see README). */
package com.st.microxplorer.mcu;

import java.util.List;

/**
 * A mode of an IP and the names of the parameters that it shows
 */
public class Mode {
	private final String m_sInternalName;
	private final List<String> m_clParameterNames;

	Mode(String sInternalName, List<String> clParameterNames) {
		m_sInternalName = sInternalName;
		m_clParameterNames = clParameterNames;
	}

	public String getInternalName() {
		return m_sInternalName;
	}

	public List<String> getParameterNames() {
		return m_clParameterNames;
	}
}
