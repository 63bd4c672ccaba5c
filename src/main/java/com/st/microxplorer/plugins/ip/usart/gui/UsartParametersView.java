package com.st.microxplorer.plugins.ip.usart.gui;

import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.IpParametersView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParameterProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameter View for Usart IP
 * 
 */
public class UsartParametersView extends IpParametersView implements UsartConstants {
	private static final long serialVersionUID = -8484660612570181859L;

	/**
	 * Reference to UsartManager
	 */
	private UsartManager m_clUsartManager = null;

	/**
	 * Reference to Parameter Manager
	 */
	private ParamManager m_clParameterManager = null;

	/**
	 * Reference to Parameter propreties list which value have been changed due to associated parameter
	 */
	private List<String> m_clParamPropertyNameList;

	/**
	 * Lock to avoid field dependency between parameters
	 */
	private boolean m_bLock = false;

	/**
	 * Constructor of USART parameter
	 * 
	 * @param clParameterManager
	 *            the parameterManager
	 */
	public UsartParametersView(ParamManager clParameterManager,
								UsartManager clUsartManager) {
		super(clParameterManager);
		m_clParameterManager = clParameterManager;
		m_clUsartManager = clUsartManager;
		m_clParamPropertyNameList = new ArrayList<String>();

		if (m_clParameterManager.getIpParameters().size() != 0) {
			// Initialize USART parameters
			Parameter clParameter = getParameter(Parameter_PrescalerCte);
			// The baud rate is looked up only when no prescaler parameter exists.
			if (clParameter == null) {
				clParameter = getParameter(Parameter_BaudRateCte);
			}

			List<Parameter> clUpdateParamList = null;
			// The initial clock computation runs when the prescaler or the baud rate was found,
			// with that parameter as the source.
			if (clParameter != null) {

				clUpdateParamList = m_clUsartManager.clockChange(true);
				updateParameters(true, clParameter, clUpdateParamList);
			}
		}
	}

	/**
	 * Define the treatment when Restore Default values is clicked
	 * 
	 * @return
	 */
	public boolean restoreDefaultValues() {
		paramManager.restoreDefaultValuesParameters();
		// Defaults are restored and parameters reloaded before the clock is recomputed, so the
		// computation uses the default values.
		paramManager.updateIpParameters();
		m_clUsartManager.clockChange(false);
		rebuild();
		return true;
	}

	/**
	 * Define the cloning method
	 * 
	 * @return Clone IpParametersView
	 */
	@Override
	public IpParametersView clone() {
		// The clone shares the same parameter manager and USART manager instead of copying them.
		return new UsartParametersView(m_clParameterManager, m_clUsartManager);
	}

	/**
	 * Field Actio Treatment
	 * 
	 * @param ParameterProperty
	 *            clParameterProperty
	 */
	@Override
	public void verifyFieldAction(ParameterProperty clParameterProperty) {
		List<Parameter> clUpdateParamList = null;
		RefParameter parameter = null;

		super.verifyFieldAction(clParameterProperty);
		// The lock stays set while dependent values are rewritten, so apply and save called from
		// inside this pass do nothing.
		m_bLock = true;

		if (m_clUsartManager != null) {
			Parameter clSourceParameter = clParameterProperty.getCorrespondingParameter();
			if (clSourceParameter != null) {
				switch (clSourceParameter.getName()) {
				case Parameter_BaudRateCte:
					m_clUsartManager.verifyMinMaxBaudRate(clSourceParameter);
					clUpdateParamList = m_clUsartManager.verifyValueBaudRate(this, clSourceParameter, false);
					break;
				case Parameter_OverSamplingCte:
					m_clUsartManager.verifyMinMaxBaudRate(getParameter(Parameter_BaudRateCte));
					parameter = m_clUsartManager.getIp().getRefParameter(Parameter_BaudRateCte);
					// The baud rate is dropped from the saved snapshot because its value is
					// recomputed from the oversampling.
					savedParametersBeforePropertyChange.remove(parameter);
					clUpdateParamList = m_clUsartManager.verifyValueBaudRate(this, clSourceParameter, false);
					break;
				case Parameter_PrescalerCte:

					clUpdateParamList = m_clUsartManager.verifyValuePrescaler(this, clSourceParameter,
							getParameter(Parameter_ClockPrescalerCte), false);
					break;
				case Parameter_ClockPrescalerCte:
					parameter = m_clUsartManager.getIp().getRefParameter(Parameter_BaudRateCte);
					// A clock prescaler change recomputes the baud rate, so its saved value is
					// discarded in the same way.
					savedParametersBeforePropertyChange.remove(parameter);
					clUpdateParamList = m_clUsartManager.clockChange(false);
					break;
				}

				// Runs even when no case matched; the list is then null and only the rebuild
				// happens.
				updateParameters(false, clSourceParameter, clUpdateParamList);
			}
		}
		m_bLock = false;
		MxSystem
				.MxFirePropertyChange(
						"EventGuiRefreshIPState",
						"BlockDiagram",
						"Never Mind");
	}

	/**
	 * Decode value represented as String into Integer
	 * 
	 * @param sValue
	 *            String which represent value to decode
	 * @return Integer : value of sValue
	 */
	private Integer decodeString(String sValue) {
		// Returns 0 for null or malformed text; Integer.decode also accepts 0x and # hex and
		// leading-zero octal, so "0x10" gives 16.
		Integer clValue = null;

		if (sValue == null) {
			return 0;
		}

		try {
			clValue = Integer.decode(sValue);
		} catch (NumberFormatException clException) {
			clValue = new Integer(0);
		}
		return clValue;
	}

	/**
	 * Apply changes
	 */
	@Override
	public void apply() {
		if (!m_bLock) {
			// Dependency markers are cleared before applying, so highlighting only lasts until the
			// user applies.
			m_clParamPropertyNameList.clear();
			super.apply();
		}
	}

	/**
	 * Apply changes and save in project directory
	 */
	@Override
	public boolean save() {
		if (!m_bLock) {
			return super.save();
		}
		// While the lock is set, a save is refused and reported as not done.
		return false;
	}

	/**
	 * Specific treatment on List of ParameterProperty before displays parameters
	 * 
	 * @param clParamPropertyList
	 *            List of ParameterProperty
	 */
	protected void doSpecificStaffOnPropertiesBeforePopulating(List<ParameterProperty> clParamPropertyList) {
		if (m_clParamPropertyNameList != null) {
			for (String clParamPropertyName : m_clParamPropertyNameList) {
				ParameterProperty clParamProperty = getParamProperty(clParamPropertyList, clParamPropertyName);
				if (clParamProperty != null) {
					// Marks fields whose value was changed as a side effect of another parameter.
					clParamProperty.setChangedDueToDependency(true);
					clParamProperty.updateShortDescription();
				}
			}
		}

		if ((m_clUsartManager != null) && (m_clUsartManager.isErrorDetected())) {
			// Parameters in the invalid list are flagged only while the manager reports an error.
			for (String clParamName : m_clUsartManager.getParamInvalidList()) {
				Parameter clParam = getParameter(clParamName);
				if (clParam != null) {
					clParam.setValid(false);
				}
			}
		}

	}

	/**
	 * Update parameters
	 * 
	 * @param bFirst
	 * @param clSourceParameter
	 * @param clUpdateParamList
	 */
	private void updateParameters(boolean bFirst, Parameter clSourceParameter,
			List<Parameter> clUpdateParamList) {
		ParameterProperty clParameterProperty = null;

		// Update parameter
		m_clParamPropertyNameList.clear();
		if (clUpdateParamList != null) {
			for (Parameter clParam : clUpdateParamList) {
				paramManager.setParameter(clParam);

				if (!bFirst) {
					// The edited parameter is excluded, so only its dependent parameters are
					// marked as changed, and none are marked on the first pass.
					if (clParam != clSourceParameter) {
						clParameterProperty = getProperty(clParam);
						if (clParameterProperty != null) {
							m_clParamPropertyNameList.add(clParameterProperty.getName());
						}
					}
				}
			}
		}

		rebuild();
	}

	/**
	 * Get ParameterProperty with given name from a parameter property list
	 * 
	 * @param clParamPropertyList
	 * @param sName
	 * @return
	 */
	private ParameterProperty getParamProperty(List<ParameterProperty> clParamPropertyList, String sName) {
		ParameterProperty clParamProperty = null;

		int iIndex = 0;
		boolean bFound = false;

		// A linear search that returns the first match by name, or null when there is none.
		while ((iIndex < clParamPropertyList.size()) && (bFound == false)) {
			if (sName.equals(clParamPropertyList.get(iIndex).getName())) {
				clParamProperty = clParamPropertyList.get(iIndex);
				bFound = true;
			}
			iIndex++;
		}
		return clParamProperty;
	}
}
