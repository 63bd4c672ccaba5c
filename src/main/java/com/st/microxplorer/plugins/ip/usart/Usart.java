/*
 * Plugin for the USART IP that owns one ParamManager and one UsartManager per plugin, both created
 * for the ip instance on the first onEnable, and shares them with the UsartParametersView built by
 * getUI, so onEnable must run before getUI. While enabled it listens on MxSystem and reacts only
 * to events whose source is an Mcu or MxSystem. A mode change naming this instance reloads
 * parameters and recomputes the clock, and an RCC frequency update recomputes the clock and the
 * configuration state; both then fire a block diagram refresh. setConfigurationState reports
 * "Error" when the USART manager found one, otherwise the parameter manager's state.
 */
package com.st.microxplorer.plugins.ip.usart;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.usart.gui.UsartManager;
import com.st.microxplorer.plugins.ip.usart.gui.UsartParametersView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.MainPanel;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.ButtonStateConstants;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;
import com.st.microxplorer.util.GuiChangeEvents;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Usart IP plugin
 * 
 */
public class Usart extends IPUIPlugin implements ButtonStateConstants,
		PropertyChangeListener, GuiChangeEvents {
	static final Logger log = Logger.getLogger(Usart.class.getName());
	/**
	 * Gui controller for Usart plugin
	 */
	private MainPanel m_clMainPanel = null;

	/**
	 * Parameter manager
	 */
	private ParamManager m_clParamManager = null;

	/**
	 * USART manager
	 */
	private UsartManager m_clUsartManager = null;

	/**
	 * Build the USART configuration panel
	 * 
	 * @return the main panel of the plugin
	 */
	public Component getUI() {
		// Each call builds a new panel and replaces the stored one, passing the managers as they
		// stand; they are null if onEnable has not run yet.
		m_clMainPanel = new MainPanel(this, m_clParamManager,
				new UsartParametersView(m_clParamManager, m_clUsartManager));
		return m_clMainPanel;
	}

	public void onDisable() {
		// The managers are kept, so a later onEnable takes the re-register branch instead of
		// rebuilding them.
		MxSystem.getMxSystem().removePropertyChangeListener(this);
	}

	public void onEnable() {
		// Managers and the listener are created only on the first enable; later enables add back
		// the listener that onDisable removed, never twice.
		if (m_clParamManager == null) {
			m_clParamManager = new ParamManager(ip);
			m_clUsartManager = new UsartManager(ip, m_clParamManager);
			MxSystem.getMxSystem().addPropertyChangeListener(this);
		} else {
			log.info("Usart:OnEnable");
			MxSystem.getMxSystem().removePropertyChangeListener(this);
			MxSystem.getMxSystem().addPropertyChangeListener(this);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent clEvent) {
		// The null check drops events that arrive before the first onEnable has created the
		// managers.
		if ((m_clParamManager != null)
				&& ((clEvent.getSource() instanceof Mcu) || (clEvent.getSource() instanceof MxSystem))) {

			switch (clEvent.getPropertyName()) {
			case "EventMcuChangeMode":
				String sOldValue = (String) clEvent.getOldValue();
				// The old value holds an instance name; only a change naming this USART instance
				// is handled.
				if (sOldValue.equals(ip.getInstanceName())) {
					m_clParamManager.updateIpParameters();
					m_clUsartManager.clearParamInvalidList();
					m_clUsartManager.clockChange(false);
					MxSystem
							.MxFirePropertyChange(
									"EventGuiRefreshIPState",
									"BlockDiagram",
									"Never Mind");
				}
				break;
			case "EventGuiUpdateRccFrequencies":
				m_clUsartManager.clockChange(true);
				// This takes the parameter manager's state directly, without the error override
				// applied in setConfigurationState.
				mState = m_clParamManager.getConfigurationState();
				MxSystem
						.MxFirePropertyChange(
								"EventGuiRefreshIPState",
								"BlockDiagram",
								"Never Mind");

				break;
			default:
				break;

			}
		}
	}

	/**
	 * For testing Purpose only
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Registers this class as a debug view for IP names matching the pattern, then starts the
		// full application.
		IpPluginManagement.registerViewForDebug(Usart.class, "L*P*US*ART.*");
		MicroXplorer.main(args);
	}

	public void setConfigurationState() {
		if (m_clUsartManager != null) {
			// A detected error takes precedence, and the parameter manager's state is then left
			// unrefreshed.
			if (m_clUsartManager.isErrorDetected()) {
				mState = "Error";
			} else {
				m_clParamManager.setConfigurationState();
				mState = m_clParamManager.getConfigurationState();
			}
		} else {
			log.debug("m_clParamManager is null!!!");
		}
		return;
	}

	public List<String> getDependencyList() {
		// This depends on onEnable having created the parameter manager.
		return m_clParamManager.fetchSharedComponentsDependency();
	}
}
