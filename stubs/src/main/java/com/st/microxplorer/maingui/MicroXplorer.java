/* Stand-in for the host application's class MicroXplorer (see README): loads a description and shows the plug-ins. */
package com.st.microxplorer.maingui;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * The host: it reads the MCU description and shows a window for each IP that a registered plug-in
 * serves
 */
public class MicroXplorer {
	/**
	 * The description read when no other is named
	 */
	public static final String SAMPLE = "stubs/STM32F407VGTx.properties";

	/**
	 * Read a description file
	 */
	public static Properties readDescription(String sFile) throws IOException {
		Properties clDescription = new Properties();
		try (InputStream clIn = new FileInputStream(sFile)) {
			clDescription.load(clIn);
		}
		return clDescription;
	}

	/**
	 * Make the described MCU the project's one
	 */
	public static Mcu loadDescription(Properties clDescription) {
		Mcu clMcu = new Mcu(clDescription);
		MxSystem.setMxMcu(clMcu);
		return clMcu;
	}

	/**
	 * Create a plug-in for an IP, hand it the IP and enable it
	 */
	public static IPUIPlugin createPlugin(Class clPluginClass, IP clIp) throws ReflectiveOperationException {
		IPUIPlugin clPlugin = (IPUIPlugin) clPluginClass.getDeclaredConstructor().newInstance();
		clPlugin.setIP(clIp);
		clPlugin.onEnable();
		return clPlugin;
	}

	public static void main(String[] args) {
		BasicConfigurator.configure();
		try {
			Mcu clMcu = loadDescription(readDescription(args.length > 0 ? args[0] : SAMPLE));
			for (IP clIp : clMcu.getIPs()) {
				for (Map.Entry<String, Class> clView : IpPluginManagement.getViewsForDebug().entrySet()) {
					if (clIp.getName().matches(clView.getKey())) {
						IPUIPlugin clPlugin = createPlugin(clView.getValue(), clIp);
						SwingUtilities.invokeLater(() -> showWindow(clMcu, clIp, clPlugin));
					}
				}
			}
		} catch (IOException | ReflectiveOperationException clException) {
			Logger.getLogger(MicroXplorer.class).error("The description or a plug-in could not be loaded", clException);
		}
	}

	/**
	 * A window with a mode chooser, the clock of the instance, the state line and the plug-in's
	 * panel
	 */
	private static void showWindow(Mcu clMcu, IP clIp, IPUIPlugin clPlugin) {
		String sInstance = clIp.getInstanceName();
		JFrame clFrame = new JFrame(clMcu.getName() + " - " + sInstance);
		JComboBox<String> clModes = new JComboBox<String>();
		for (Mode clMode : clIp.getModesSet()) {
			clModes.addItem(clMode.getInternalName());
		}
		clModes.addItem("Disable");
		JTextField clClock = new JTextField(String.valueOf((long) clMcu.getRCCService().getClockFrequency(sInstance)), 10);
		JLabel clState = new JLabel();
		JPanel clHolder = new JPanel(new BorderLayout());
		Runnable clShowUI = () -> {
			clHolder.removeAll();
			clHolder.add(clPlugin.getUI());
			clFrame.pack();
		};
		Runnable clRefresh = () -> {
			clPlugin.setConfigurationState();
			clState.setText("State: " + clPlugin.getConfigurationState() + "   Dependencies: "
					+ clPlugin.getDependencyList());
		};
		MxSystem.getMxSystem().addPropertyChangeListener(e -> {
			if (e.getPropertyName().equals("EventGuiRefreshIPState")) {
				clRefresh.run();
			}
		});
		clModes.addActionListener(e -> {
			String sMode = (String) clModes.getSelectedItem();
			if (sMode.equals("Disable")) {
				clPlugin.onDisable();
				clHolder.removeAll();
				clFrame.pack();
				return;
			}
			if (clHolder.getComponentCount() == 0) {
				clPlugin.onEnable();
			}
			clMcu.changeMode(clIp, sMode);
			clRefresh.run();
			clShowUI.run();
		});
		clClock.addActionListener(e -> {
			clMcu.getRCCService().setClockFrequency(sInstance, Double.parseDouble(clClock.getText()));
			MxSystem.MxFirePropertyChange("EventGuiUpdateRccFrequencies", null, clClock.getText());
			if (clHolder.getComponentCount() > 0) {
				clShowUI.run();
			}
		});
		JPanel clTop = new JPanel(new FlowLayout(FlowLayout.LEFT));
		clTop.add(new JLabel("Mode"));
		clTop.add(clModes);
		clTop.add(new JLabel("Clock (Hz)"));
		clTop.add(clClock);
		clFrame.add(clTop, BorderLayout.NORTH);
		clFrame.add(clHolder, BorderLayout.CENTER);
		clFrame.add(clState, BorderLayout.SOUTH);
		clFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		clFrame.setMinimumSize(new Dimension(660, 0));
		clRefresh.run();
		clShowUI.run();
		clFrame.setVisible(true);
	}
}
