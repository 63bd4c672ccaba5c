/* Stand-in for the host application's class RCCService (see README): the clocks of the description. */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The clock of each IP instance: its frequency, its name and the RCC frequency parameters that the
 * instance owns
 */
public class RCCService {
	private final Map<String, Double> m_clFrequencies = new HashMap<String, Double>();
	private final Map<String, String> m_clClockNames = new HashMap<String, String>();
	private final Map<String, HashMap<RefParameter, Double>> m_clMaxFrequencies = new HashMap<String, HashMap<RefParameter, Double>>();

	RCCService(Properties clDescription, List<String> clInstances) {
		for (String sInstance : clInstances) {
			m_clFrequencies.put(sInstance, Double.valueOf(clDescription.getProperty(sInstance + ".clock", "0")));
			m_clClockNames.put(sInstance, clDescription.getProperty(sInstance + ".clockName", ""));
			HashMap<RefParameter, Double> clMax = new HashMap<RefParameter, Double>();
			String sRccParameter = clDescription.getProperty(sInstance + ".rccParameter");
			if (sRccParameter != null) {
				RefParameter clRefParam = new RefParameter(sRccParameter, clDescription, sInstance + ".rccParameter");
				clMax.put(clRefParam, clRefParam.getMax());
			}
			m_clMaxFrequencies.put(sInstance, clMax);
		}
	}

	/**
	 * @return the instance's clock in Hz, 0 when it has none
	 */
	public double getClockFrequency(String sInstance) {
		Double clFrequency = m_clFrequencies.get(sInstance);
		return (clFrequency == null) ? 0.0 : clFrequency;
	}

	/**
	 * Change the instance's clock, as the host does when the user does
	 */
	public void setClockFrequency(String sInstance, double dFrequency) {
		m_clFrequencies.put(sInstance, dFrequency);
	}

	public String getClockName(String sInstance) {
		return m_clClockNames.get(sInstance);
	}

	public List<RefParameter> getRefParamsByIpOwner(String sInstance) {
		return new ArrayList<RefParameter>(m_clMaxFrequencies.get(sInstance).keySet());
	}

	public HashMap<RefParameter, Double> getClockMaxFrequencies(String sInstance) {
		return m_clMaxFrequencies.get(sInstance);
	}
}
