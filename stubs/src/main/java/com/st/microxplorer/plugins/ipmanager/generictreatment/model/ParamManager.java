/* Stand-in for the host application's class ParamManager (see README). */
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.RefParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters of an IP's current mode; a parameter stays the same object, with its validity,
 * for as long as the manager lives
 */
public class ParamManager {
	private final IP m_clIp;
	private final Map<RefParameter, Parameter> m_clAllParameters = new HashMap<RefParameter, Parameter>();
	private List<Parameter> m_clParameters = new ArrayList<Parameter>();
	private String m_sConfigurationState = "OK";

	public ParamManager(IP clIp) {
		m_clIp = clIp;
	}

	public IP getIp() {
		return m_clIp;
	}

	/**
	 * Load the parameters of the IP's current mode, each with its stored value or its default
	 */
	public void updateIpParameters() {
		List<Parameter> clParameters = new ArrayList<Parameter>();
		if (!m_clIp.getModesSet().isEmpty()) {
			for (String sName : ((Mode) m_clIp.getModesSet().get(0)).getParameterNames()) {
				RefParameter clRefParam = m_clIp.getRefParameter(sName);
				String sValue = m_clIp.getParameter(sName);
				if (sValue == null) {
					sValue = clRefParam.getDefaultValue();
				}
				Parameter clParam = m_clAllParameters.get(clRefParam);
				if (clParam == null) {
					clParam = new Parameter(clRefParam, sValue);
					m_clAllParameters.put(clRefParam, clParam);
				} else if (!sValue.equals(clParam.getCurrentValue())) {
					clParam.setCurrentValue(sValue);
				}
				clParameters.add(clParam);
			}
		}
		m_clParameters = clParameters;
	}

	public List<Parameter> getIpParameters() {
		return m_clParameters;
	}

	/**
	 * Store the parameter's value for the IP
	 */
	public void setParameter(Parameter clParameter) {
		m_clIp.getParameters().put(clParameter.getName(), clParameter.getCurrentValue());
	}

	public boolean hasOnlyValidValues() {
		for (Parameter clParameter : m_clParameters) {
			if (!clParameter.getValid()) {
				return false;
			}
		}
		return true;
	}

	public void setConfigurationState() {
		m_sConfigurationState = hasOnlyValidValues() ? "OK" : "Error";
	}

	public String getConfigurationState() {
		return m_sConfigurationState;
	}

	/**
	 * Forget the stored values, so that the next update gives the defaults
	 */
	public void restoreDefaultValuesParameters() {
		m_clIp.getParameters().clear();
	}

	public List<String> fetchSharedComponentsDependency() {
		return new ArrayList<String>(m_clIp.getSharedComponents());
	}
}
