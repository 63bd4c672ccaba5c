/* Stand-in for the host application's class MainPanel (see README). */
package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A plug-in's parameter view with the buttons Apply, Save and Restore Default
 */
public class MainPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public MainPanel(IPUIPlugin clPlugin, ParamManager clParamManager, IpParametersView clView) {
		super(new BorderLayout());
		JLabel clResult = new JLabel();
		JButton clApply = new JButton("Apply");
		JButton clSave = new JButton("Save");
		JButton clRestore = new JButton("Restore Default");
		clApply.addActionListener(e -> {
			clView.apply();
			clResult.setText("Applied");
		});
		clSave.addActionListener(e -> clResult.setText(clView.save() ? "Saved" : "Not saved"));
		clRestore.addActionListener(e -> {
			clView.restoreDefaultValues();
			clResult.setText("Defaults restored");
			MxSystem.MxFirePropertyChange("EventGuiRefreshIPState", "MainPanel", "Restore Default");
		});
		JPanel clButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		clButtons.add(clApply);
		clButtons.add(clSave);
		clButtons.add(clRestore);
		clButtons.add(clResult);
		add(clView, BorderLayout.CENTER);
		add(clButtons, BorderLayout.SOUTH);
	}
}
