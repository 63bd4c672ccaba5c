/* Stand-in for the host application's class IpParametersView (see README): the generic parameter panel. */
package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParameterProperty;

import java.awt.Color;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A label, a field and the range of each parameter of the manager; an edit sets the value and
 * calls verifyFieldAction
 */
public class IpParametersView extends JPanel {
	private static final long serialVersionUID = 1L;

	protected ParamManager paramManager;

	/**
	 * The values from before the current edit
	 */
	protected Map<RefParameter, String> savedParametersBeforePropertyChange = new HashMap<RefParameter, String>();

	private List<ParameterProperty> m_clProperties = new ArrayList<ParameterProperty>();

	public IpParametersView(ParamManager clParamManager) {
		super(new GridLayout(0, 3, 8, 4));
		paramManager = clParamManager;
		rebuild();
	}

	public Parameter getParameter(String sName) {
		for (Parameter clParameter : paramManager.getIpParameters()) {
			if (clParameter.getName().equals(sName)) {
				return clParameter;
			}
		}
		return null;
	}

	public ParameterProperty getProperty(Parameter clParameter) {
		for (ParameterProperty clProperty : m_clProperties) {
			if (clProperty.getCorrespondingParameter() == clParameter) {
				return clProperty;
			}
		}
		return null;
	}

	/**
	 * Show the manager's parameters again: invalid ones in red, ones changed by another parameter
	 * marked with a star
	 */
	public void rebuild() {
		m_clProperties = new ArrayList<ParameterProperty>();
		for (Parameter clParameter : paramManager.getIpParameters()) {
			m_clProperties.add(new ParameterProperty(clParameter));
		}
		doSpecificStaffOnPropertiesBeforePopulating(m_clProperties);
		removeAll();
		for (ParameterProperty clProperty : m_clProperties) {
			Parameter clParameter = clProperty.getCorrespondingParameter();
			JLabel clLabel = new JLabel(clProperty.getName() + (clProperty.isChangedDueToDependency() ? " *" : ""));
			JComponent clField = createField(clProperty);
			if (!clParameter.getValid()) {
				clLabel.setForeground(Color.RED);
				clField.setForeground(Color.RED);
			}
			clField.setToolTipText(clProperty.getShortDescription());
			add(clLabel);
			add(clField);
			add(new JLabel(clProperty.getShortDescription()));
		}
		revalidate();
		repaint();
	}

	private JComponent createField(ParameterProperty clProperty) {
		Parameter clParameter = clProperty.getCorrespondingParameter();
		if (!clParameter.getChoices().isEmpty()) {
			JComboBox<String> clBox = new JComboBox<String>(clParameter.getChoices().toArray(new String[0]));
			clBox.setSelectedItem(clParameter.getCurrentValue());
			clBox.addActionListener(e -> edit(clProperty, (String) clBox.getSelectedItem()));
			return clBox;
		}
		JTextField clText = new JTextField(clParameter.getCurrentValue());
		clText.addActionListener(e -> edit(clProperty, clText.getText()));
		return clText;
	}

	private void edit(ParameterProperty clProperty, String sValue) {
		savedParametersBeforePropertyChange.clear();
		for (Parameter clParameter : paramManager.getIpParameters()) {
			savedParametersBeforePropertyChange.put(clParameter.getRefParameter(), clParameter.getCurrentValue());
		}
		clProperty.getCorrespondingParameter().setCurrentValue(sValue);
		verifyFieldAction(clProperty);
	}

	/**
	 * Called after an edit; a plug-in checks the new value here
	 */
	public void verifyFieldAction(ParameterProperty clProperty) {
	}

	/**
	 * Hook of a plug-in on the new properties, before they are shown
	 */
	protected void doSpecificStaffOnPropertiesBeforePopulating(List<ParameterProperty> clParamPropertyList) {
	}

	/**
	 * Store every parameter's value in the manager
	 */
	public void apply() {
		for (Parameter clParameter : paramManager.getIpParameters()) {
			paramManager.setParameter(clParameter);
		}
	}

	/**
	 * Apply, then write the instance's values to INSTANCE.properties in the project folder
	 * 
	 * @return true when written
	 */
	public boolean save() {
		apply();
		Properties clValues = new Properties();
		clValues.putAll(paramManager.getIp().getParameters());
		String sInstance = paramManager.getIp().getInstanceName();
		File clFile = new File(MxSystem.getMxMcu().getProjectFolder(), sInstance + ".properties");
		try (Writer clWriter = new FileWriter(clFile)) {
			clValues.store(clWriter, sInstance);
			return true;
		} catch (IOException clException) {
			return false;
		}
	}

	public boolean restoreDefaultValues() {
		paramManager.restoreDefaultValuesParameters();
		paramManager.updateIpParameters();
		rebuild();
		return true;
	}
}
