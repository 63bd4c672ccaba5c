/* Stand-in for the host application's class RefParameter (see README). */
package com.st.microxplorer.mcu;

import java.util.List;
import java.util.Properties;

/**
 * The reference of a parameter: its bounds, default value, choices and whether it has a check
 */
public class RefParameter {
	private final String m_sName;
	private final List<String> m_clChoices;
	private final boolean m_bHasCheck;
	private String m_sDefaultValue;
	private double m_dMin;
	private double m_dMax;

	/**
	 * Read the keys default, min, max, choices and check under sPrefix
	 */
	RefParameter(String sName, Properties clDescription, String sPrefix) {
		m_sName = sName;
		m_sDefaultValue = clDescription.getProperty(sPrefix + ".default", "");
		m_dMin = Double.parseDouble(clDescription.getProperty(sPrefix + ".min", "0"));
		m_dMax = Double.parseDouble(clDescription.getProperty(sPrefix + ".max", "0"));
		m_clChoices = Mcu.list(clDescription, sPrefix + ".choices");
		m_bHasCheck = Boolean.parseBoolean(clDescription.getProperty(sPrefix + ".check"));
	}

	public String getName() {
		return m_sName;
	}

	public double getMin() {
		return m_dMin;
	}

	public double getMax() {
		return m_dMax;
	}

	public void setMin(double dMin) {
		m_dMin = dMin;
	}

	public void setMax(double dMax) {
		m_dMax = dMax;
	}

	public String getMinString() {
		return text(m_dMin);
	}

	public String getMaxString() {
		return text(m_dMax);
	}

	public String getDefaultValue() {
		return m_sDefaultValue;
	}

	public void setDefaultValue(String sDefaultValue) {
		m_sDefaultValue = sDefaultValue;
	}

	public List<String> getChoices() {
		return m_clChoices;
	}

	public boolean getHasCheck() {
		return m_bHasCheck;
	}

	/**
	 * @return a bound as text, without decimals when it is whole
	 */
	private static String text(double dValue) {
		return (dValue == Math.rint(dValue)) ? String.valueOf((long) dValue) : String.valueOf(dValue);
	}
}
