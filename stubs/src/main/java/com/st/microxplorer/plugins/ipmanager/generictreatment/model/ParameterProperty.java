/* Stand-in for the host application's class ParameterProperty (see README). */
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

/**
 * How a view shows a parameter: its tooltip, and whether another parameter changed it
 */
public class ParameterProperty {
	private final Parameter m_clParameter;
	private boolean m_bChangedDueToDependency = false;
	private String m_sShortDescription;

	public ParameterProperty(Parameter clParameter) {
		m_clParameter = clParameter;
		updateShortDescription();
	}

	public Parameter getCorrespondingParameter() {
		return m_clParameter;
	}

	public String getName() {
		return m_clParameter.getName();
	}

	public boolean isChangedDueToDependency() {
		return m_bChangedDueToDependency;
	}

	public void setChangedDueToDependency(boolean bChanged) {
		m_bChangedDueToDependency = bChanged;
	}

	public String getShortDescription() {
		return m_sShortDescription;
	}

	/**
	 * The range of the parameter, when it has one, and a mark when another parameter changed it
	 */
	public void updateShortDescription() {
		m_sShortDescription = "";
		if (m_clParameter.getMax() > m_clParameter.getMin()) {
			m_sShortDescription = m_clParameter.getMinString() + ".." + m_clParameter.getMaxString();
		}
		if (m_bChangedDueToDependency) {
			m_sShortDescription += " (changed by another parameter)";
		}
	}
}
