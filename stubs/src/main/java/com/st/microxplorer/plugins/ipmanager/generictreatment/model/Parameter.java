/* Stand-in for the host application's class Parameter (see README). */
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import com.st.microxplorer.mcu.RefParameter;

import java.util.List;

/**
 * A parameter of an IP as the user edits it: its value, the value before, its validity and bounds
 */
public class Parameter {
	private final RefParameter m_clRefParameter;
	private String m_sCurrentValue;
	private String m_sPreviousValue;
	private boolean m_bValid = true;
	private double m_dMin;
	private double m_dMax;
	private String m_sMinString;
	private String m_sMaxString;
	private String m_sMinHex;
	private String m_sMaxHex;

	Parameter(RefParameter clRefParameter, String sValue) {
		m_clRefParameter = clRefParameter;
		m_sCurrentValue = sValue;
		setMin(clRefParameter.getMin());
		setMax(clRefParameter.getMax());
		setMinString(clRefParameter.getMinString());
		setMaxString(clRefParameter.getMaxString());
	}

	public String getName() {
		return m_clRefParameter.getName();
	}

	public RefParameter getRefParameter() {
		return m_clRefParameter;
	}

	/**
	 * @return the values to choose from, none for a free value
	 */
	public List<String> getChoices() {
		return m_clRefParameter.getChoices();
	}

	public boolean getHasCheck() {
		return m_clRefParameter.getHasCheck();
	}

	public String getCurrentValue() {
		return m_sCurrentValue;
	}

	/**
	 * Set the value; the old one becomes the previous value
	 */
	public void setCurrentValue(String sValue) {
		m_sPreviousValue = m_sCurrentValue;
		m_sCurrentValue = sValue;
	}

	public String getPreviousValue() {
		return m_sPreviousValue;
	}

	public boolean getValid() {
		return m_bValid;
	}

	public void setValid(boolean bValid) {
		m_bValid = bValid;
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
		return m_sMinString;
	}

	public String getMaxString() {
		return m_sMaxString;
	}

	public void setMinString(String sMin) {
		m_sMinString = sMin;
	}

	public void setMaxString(String sMax) {
		m_sMaxString = sMax;
	}

	public void setMinHex(String sMin) {
		m_sMinHex = sMin;
	}

	public void setMaxHex(String sMax) {
		m_sMaxHex = sMax;
	}
}
