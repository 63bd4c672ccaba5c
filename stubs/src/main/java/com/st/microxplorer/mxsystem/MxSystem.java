/* Stand-in for the host application's class MxSystem (see README): its event bus and current MCU. */
package com.st.microxplorer.mxsystem;

import com.st.microxplorer.mcu.Mcu;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The host's system: the MCU of the project and the listeners of its events
 */
public class MxSystem {
	private static final MxSystem s_clMxSystem = new MxSystem();
	private static Mcu s_clMcu;
	private final PropertyChangeSupport m_clSupport = new PropertyChangeSupport(this);

	public static MxSystem getMxSystem() {
		return s_clMxSystem;
	}

	public static Mcu getMxMcu() {
		return s_clMcu;
	}

	public static void setMxMcu(Mcu clMcu) {
		s_clMcu = clMcu;
	}

	public void addPropertyChangeListener(PropertyChangeListener clListener) {
		m_clSupport.addPropertyChangeListener(clListener);
	}

	public void removePropertyChangeListener(PropertyChangeListener clListener) {
		m_clSupport.removePropertyChangeListener(clListener);
	}

	/**
	 * Hand an event of another source (the Mcu) to the listeners
	 */
	public void firePropertyChange(PropertyChangeEvent clEvent) {
		m_clSupport.firePropertyChange(clEvent);
	}

	/**
	 * Tell the listeners of an event, the MxSystem as source
	 */
	public static void MxFirePropertyChange(String sName, Object clOldValue, Object clNewValue) {
		s_clMxSystem.m_clSupport.firePropertyChange(sName, clOldValue, clNewValue);
	}
}
