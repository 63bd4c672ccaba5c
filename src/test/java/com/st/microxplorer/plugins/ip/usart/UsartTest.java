/*
 * Drives the USART1 plug-in the way the host does: a description becomes the project's Mcu,
 * MicroXplorer.createPlugin gives the plug-in its IP and enables it, and the tests then work on
 * the parameter view inside the plug-in's MainPanel. Edits go through edit(), which sets a
 * Parameter and calls verifyFieldAction as a field of the generic view does. Clock changes go
 * through clock(), which writes the RCC frequency and then fires the host's event. MxSystem is
 * static, so the current MCU and any listener added to it carry over from one test to the next
 * until replaced or removed.
 */
package com.st.microxplorer.plugins.ip.usart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.usart.gui.UsartParametersView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.MainPanel;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The plug-in's jobs, through the host stand-in as MicroXplorer.main joins them
 */
public class UsartTest {
	/**
	 * Each test gets a fresh folder, deleted afterwards. applyAndSave makes it the project folder
	 * so that Save does not write into the working directory, which is the Mcu's default.
	 */
	@Rule
	public TemporaryFolder m_clFolder = new TemporaryFolder();

	private Mcu m_clMcu;
	private Usart m_clUsart;

	@After
	public void disable() {
		// The check covers a test that fails before createPlugin returns.
		if (m_clUsart != null) {
			m_clUsart.onDisable();
		}
	}

	private UsartParametersView start(Properties clDescription) throws Exception {
		// This also makes the Mcu the one MxSystem.getMxMcu returns, and Save reads the project
		// folder from it.
		m_clMcu = MicroXplorer.loadDescription(clDescription);
		// createPlugin calls onEnable before it returns, so the UI already holds a view.
		m_clUsart = (Usart) MicroXplorer.createPlugin(Usart.class, m_clMcu.getIP("USART1"));
		return view();
	}

	/**
	 * The sample description, for another MCU and clock
	 */
	private static Properties description(String sFamily, String sName, String sClock) throws Exception {
		// SAMPLE is a relative path, so the tests must run from the project root.
		Properties clDescription = MicroXplorer.readDescription(MicroXplorer.SAMPLE);
		clDescription.setProperty("mcu.family", sFamily);
		clDescription.setProperty("mcu.name", sName);
		clDescription.setProperty("USART1.clock", sClock);
		return clDescription;
	}

	private UsartParametersView start() throws Exception {
		return start(MicroXplorer.readDescription(MicroXplorer.SAMPLE));
	}

	private UsartParametersView view() {
		// The view is fetched anew on each call, so after an enable or a mode change it is the
		// current panel, while a view kept in a variable may be an older one.
		return (UsartParametersView) ((MainPanel) m_clUsart.getUI()).getComponent(0);
	}

	/**
	 * Unlike the field listener of IpParametersView, this does not fill
	 * savedParametersBeforePropertyChange first.
	 */
	private static void edit(UsartParametersView clView, String sName, String sValue) {
		Parameter clParameter = clView.getParameter(sName);
		clParameter.setCurrentValue(sValue);
		clView.verifyFieldAction(clView.getProperty(clParameter));
	}

	private String state() {
		// The state is recomputed on each call, so every assertion sees the parameters as they
		// stand at that point.
		m_clUsart.setConfigurationState();
		return m_clUsart.getConfigurationState();
	}

	private static String range(UsartParametersView clView) {
		Parameter clBaudRate = clView.getParameter("BaudRate");
		return clBaudRate.getMinString() + ".." + clBaudRate.getMaxString();
	}

	private void clock(double dHz) {
		// The frequency is stored before the event fires, so a listener that reads RCCService sees
		// the new value.
		m_clMcu.getRCCService().setClockFrequency("USART1", dHz);
		MxSystem.MxFirePropertyChange("EventGuiUpdateRccFrequencies", null, dHz);
	}

	@Test
	public void enableAndDisable() throws Exception {
		UsartParametersView clView = start();
		// At the sample's 84 MHz: 84e6 / (16 * 4095) = 1282.05, rounded up to 1283, and 84e6 / 16
		// = 5250000.
		assertEquals("1283..5250000", range(clView));
		assertEquals("OK", state());
		Parameter clBaudRate = clView.getParameter("BaudRate");
		m_clUsart.onEnable();
		assertSame(clBaudRate, view().getParameter("BaudRate"));
		m_clUsart.onDisable();
		// A clock change while the plug-in is disabled leaves the limits of the existing view as
		// they were.
		clock(42e6);
		assertEquals("1283..5250000", range(clView));
		m_clUsart.onEnable();
		// the panel opened after the enable computes the limits of the new clock
		assertEquals("642..2625000", range(view()));
		// 21e6 / (16 * 4095) = 320.5, rounded up to 321, and 21e6 / 16 = 1312500. The view held
		// since the start follows the change too.
		clock(21e6);
		assertEquals("321..1312500", range(clView));
	}

	@Test
	public void uiShowsTheCurrentModesParameters() throws Exception {
		start();
		UsartParametersView clView = (UsartParametersView) ((MainPanel) m_clUsart.getUI()).getComponent(0);
		assertNotNull(clView.getProperty(clView.getParameter("OverSampling")));
		// Prescaler belongs to the SmartCard mode, not to the current Asynchronous one.
		assertNull(clView.getParameter("Prescaler"));
	}

	@Test
	public void baudRateEdit() throws Exception {
		UsartParametersView clView = start();
		// 6000000 is above the 5250000 maximum at 16x.
		edit(clView, "BaudRate", "6000000");
		assertFalse(clView.getParameter("BaudRate").getValid());
		assertEquals("Error", state());
		edit(clView, "BaudRate", "9600");
		assertTrue(clView.getParameter("BaudRate").getValid());
		assertEquals("OK", state());
		// An empty value is invalid as well.
		edit(clView, "BaudRate", "");
		assertFalse(clView.getParameter("BaudRate").getValid());
	}

	@Test
	public void baudRateEditAt8xOnF0IsCheckedAgainstTheBrrDivider() throws Exception {
		UsartParametersView clView = start(description("STM32F0", "STM32F072RBTx", "48000000"));
		edit(clView, "OverSampling", "8 Samples");
		// 96 MHz / 921600 gives the divider 104, which BRR keeps; a warning dialog would fail here
		edit(clView, "BaudRate", "921600");
		assertEquals("OK", state());
	}

	@Test
	public void overSamplingEditMovesTheBaudRateLimits() throws Exception {
		UsartParametersView clView = start();
		edit(clView, "OverSampling", "8 Samples");
		// At 8x: 84e6 / (8 * 4095) = 2564.1, rounded up to 2565, and 84e6 / 8 = 10500000.
		assertEquals("2565..10500000", range(clView));
		edit(clView, "BaudRate", "6000000");
		assertEquals("OK", state());
		// Going back to 16x lowers the maximum to 5250000, so the kept 6000000 turns invalid
		// without BaudRate being edited.
		edit(clView, "OverSampling", "16 Samples");
		assertEquals("1283..5250000", range(clView));
		assertFalse(clView.getParameter("BaudRate").getValid());
		assertEquals("Error", state());
	}

	@Test
	public void smartCardPrescalerEdit() throws Exception {
		start();
		// changeMode fires EventMcuChangeMode for USART1, and view() afterwards gets the reloaded
		// panel.
		m_clMcu.changeMode(m_clMcu.getIP("USART1"), "SmartCard_With_Clock");
		UsartParametersView clView = view();
		// 84 MHz / 5 MHz / 2 = 8.4, so the prescaler must be at least 9. With 10 the speed is 84
		// MHz / (2 * 10) = 4.2 MHz.
		edit(clView, "Prescaler", "8");
		assertFalse(clView.getParameter("Prescaler").getValid());
		assertEquals("Error", state());
		edit(clView, "Prescaler", "10");
		assertEquals("4.2 MHz", clView.getParameter("CalculateSpeed").getCurrentValue());
		assertEquals("OK", state());
	}

	@Test
	public void clockPrescalerEditDividesTheClock() throws Exception {
		Properties clDescription = description("STM32G0", "STM32G071RBTx", "64000000");
		// ClockPrescaler is added to the Asynchronous mode of this description only.
		clDescription.setProperty("USART1.mode.Asynchronous", "BaudRate,OverSampling,ClockPrescaler");
		clDescription.setProperty("USART1.param.ClockPrescaler.default", "DIV1");
		clDescription.setProperty("USART1.param.ClockPrescaler.choices", "DIV1,DIV2,DIV4");
		UsartParametersView clView = start(clDescription);
		// 64 MHz / 16 and 64 MHz / 65535 rounded up
		assertEquals("977..4000000", range(clView));
		edit(clView, "ClockPrescaler", "DIV2");
		// DIV2 halves the clock to 32 MHz: 32e6 / 65535 = 488.3, rounded up to 489, and 32e6 / 16
		// = 2000000.
		assertEquals("489..2000000", range(clView));
	}

	@Test
	public void clockEvent() throws Exception {
		start();
		clock(42e6);
		// 42e6 / (16 * 4095) = 641.03, rounded up to 642, and 42e6 / 16 = 2625000.
		assertEquals("642..2625000", range(view()));
		assertEquals("OK", state());
		// 1 MHz / 16 = 62500 puts 115200 out of range
		clock(1e6);
		assertFalse(view().getParameter("BaudRate").getValid());
		assertEquals("Error", state());
	}

	@Test
	public void modeEventReloadsOnlyItsOwnInstance() throws Exception {
		UsartParametersView clView = start();
		IP clIp = m_clMcu.getIP("USART1");
		// 2000 is under 84 MHz / (8 * 4095) but not under 84 MHz / (16 * 4095)
		edit(clView, "OverSampling", "8 Samples");
		edit(clView, "BaudRate", "2000");
		assertEquals("Error", state());
		// The mode changes, but the event names USART2, so the USART1 panel is not reloaded and
		// Prescaler stays absent.
		clIp.setCurrentMode("SmartCard_With_Clock");
		MxSystem.getMxSystem().firePropertyChange(
				new PropertyChangeEvent(m_clMcu, "EventMcuChangeMode", "USART2", "SmartCard_With_Clock"));
		assertNull(view().getParameter("Prescaler"));
		m_clMcu.changeMode(clIp, "SmartCard_With_Clock");
		assertNotNull(view().getParameter("Prescaler"));
		assertTrue(view().getParameter("BaudRate").getValid());
		assertEquals("OK", state());
	}

	@Test
	public void restoreDefaultValues() throws Exception {
		UsartParametersView clView = start();
		edit(clView, "BaudRate", "6000000");
		clView.restoreDefaultValues();
		// Restore brings back the description's default.
		assertEquals("115200", clView.getParameter("BaudRate").getCurrentValue());
		assertTrue(clView.getParameter("BaudRate").getValid());
		assertEquals("OK", state());
	}

	@Test
	public void applyAndSave() throws Exception {
		Properties clDescription = MicroXplorer.readDescription(MicroXplorer.SAMPLE);
		clDescription.setProperty("project.folder", m_clFolder.getRoot().getPath());
		UsartParametersView clView = start(clDescription);
		edit(clView, "BaudRate", "19200");
		// Edits stay in the view until apply stores them in the IP.
		assertNull(m_clMcu.getIP("USART1").getParameter("BaudRate"));
		clView.apply();
		assertEquals("19200", m_clMcu.getIP("USART1").getParameter("BaudRate"));
		edit(clView, "BaudRate", "9600");
		// Save applies first, so 9600, not the applied 19200, reaches USART1.properties.
		assertTrue(clView.save());
		Properties clSaved = new Properties();
		try (Reader clReader = Files.newBufferedReader(new File(m_clFolder.getRoot(), "USART1.properties").toPath())) {
			clSaved.load(clReader);
		}
		assertEquals("9600", clSaved.getProperty("BaudRate"));
		// OverSampling is saved without being edited, because apply stores every parameter.
		assertEquals("16 Samples", clSaved.getProperty("OverSampling"));
	}

	@Test
	public void dependencyList() throws Exception {
		start();
		assertEquals(Arrays.asList("RCC", "NVIC"), m_clUsart.getDependencyList());
	}

	@Test
	public void cloneEditsTheSameParameters() throws Exception {
		UsartParametersView clView = start();
		// The clone edits the same Parameter objects, so its edit shows in the original view and
		// in the plug-in's state.
		UsartParametersView clClone = (UsartParametersView) clView.clone();
		edit(clClone, "BaudRate", "6000000");
		assertFalse(clView.getParameter("BaudRate").getValid());
		assertEquals("Error", state());
	}
}
