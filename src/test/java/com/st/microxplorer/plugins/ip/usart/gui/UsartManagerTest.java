package com.st.microxplorer.plugins.ip.usart.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;

import java.util.Properties;

import org.junit.Test;

/**
 * The rules that the jobs rest on: the baud-rate limits of each family and mode, and the SmartCard
 * prescaler messages
 */
public class UsartManagerTest {

	/**
	 * A manager made as Usart.onEnable makes it, on the sample with some keys changed
	 */
	private static UsartManager manager(String sFamily, String sName, String sIpName, String sMode,
			String sOverSampling, double dClock, String sRccConditions) throws Exception {
		// The sample is used with the family, the name, the IP name, the clock, the default
		// oversampling and the RCC conditions replaced. The mode is made current before the
		// manager is built.
		Properties clDescription = MicroXplorer.readDescription(MicroXplorer.SAMPLE);
		clDescription.setProperty("mcu.family", sFamily);
		clDescription.setProperty("mcu.name", sName);
		clDescription.setProperty("USART1.ip", sIpName);
		// String.valueOf gives text such as "4.8E7", which RCCService parses back with
		// Double.valueOf.
		clDescription.setProperty("USART1.clock", String.valueOf(dClock));
		clDescription.setProperty("USART1.param.OverSampling.default", sOverSampling);
		// An empty value gives no conditions. "USART1SourceLSE" is the condition the LSE case
		// needs, since the instance is USART1 even when its IP is LPUART.
		clDescription.setProperty("RCC.conditions", sRccConditions);
		IP clIp = MicroXplorer.loadDescription(clDescription).getIP("USART1");
		clIp.setCurrentMode(sMode);
		return new UsartManager(clIp, new ParamManager(clIp));
	}

	@Test
	public void baudRateLimitsOfEachFamilyAndMode() throws Exception {
		Object[][] clCases = {
				// family group at 16x: f / 65535 rounded up .. f / 16
				{ "STM32F0", "STM32F030R8Tx", "USART", "Asynchronous", "16 Samples", 48e6, "", 733, 3000000 },
				// at 8x: 2f / 65527 rounded up .. 2f / 16
				{ "STM32F7", "STM32F746ZGTx", "USART", "Asynchronous", "8 Samples", 48e6, "", 1466, 6000000 },
				// IrDA capped at 115200
				{ "STM32L0", "STM32L073RZTx", "USART", "IrDA", "16 Samples", 32e6, "", 489, 115200 },
				// F1: f / 65520 rounded up .. f / 16
				{ "STM32F1", "STM32F103C8Tx", "USART", "Asynchronous", "16 Samples", 72e6, "", 1099, 4500000 },
				// other F4 in IrDA and LIN: f / (16 * 4095) rounded up
				{ "STM32F4", "STM32F407VGTx", "USART", "IrDA", "16 Samples", 84e6, "", 1283, 115200 },
				{ "STM32F4", "STM32F407VGTx", "USART", "LIN", "16 Samples", 84e6, "", 1283, 5250000 },
				// L4 in IrDA: f / 65535 rounded up
				{ "STM32L4", "STM32L476RGTx", "USART", "IrDA", "16 Samples", 80e6, "", 1221, 115200 },
				// another family in LIN: 9600 .. f / 16
				{ "STM32L1", "STM32L152RETx", "USART", "LIN", "16 Samples", 32e6, "", 9600, 2000000 },
				// F413/F423 at 8x: f / (8 * 4095) rounded up .. f / 8
				{ "STM32F4", "STM32F413ZHTx", "USART", "Asynchronous", "8 Samples", 100e6, "", 3053, 12500000 },
				// LPUART from LSE: 32768 / 3 and 32768 / 4096 go past 9600 and 300
				{ "STM32L4", "STM32L476RGTx", "LPUART", "Asynchronous", "16 Samples", 32768.0, "USART1SourceLSE", 300, 9600 },
				// LPUART not from LSE: f / 4096 rounded up .. f / 3
				{ "STM32L4", "STM32L476RGTx", "LPUART", "Asynchronous", "16 Samples", 32e6, "", 7813, 10666666 } };
		for (Object[] clCase : clCases) {
			// Every clock is written as a double literal, such as 32768.0, so it boxes as a
			// Double. An int literal would fail this cast.
			UsartManager clManager = manager((String) clCase[0], (String) clCase[1], (String) clCase[2],
					(String) clCase[3], (String) clCase[4], (Double) clCase[5], (String) clCase[6]);
			Parameter clBaudRate = clManager.getParameter("BaudRate");
			String sCase = clCase[1] + " " + clCase[2] + " " + clCase[3] + " " + clCase[4];
			// The Integer widens to double, and a delta of 0 asks for an exact bound.
			assertEquals(sCase, (Integer) clCase[7], clBaudRate.getMin(), 0.0);
			assertEquals(sCase, (Integer) clCase[8], clBaudRate.getMax(), 0.0);
		}
	}

	@Test
	public void prescalerMessages() throws Exception {
		UsartManager clManager = manager("STM32F4", "STM32F407VGTx", "USART", "SmartCard_With_Clock", "16 Samples",
				48e6, "");
		// 48 MHz / 5 MHz / 2 = 4.8, so 5; with a prescaler of 2, 2.4 gives a divider of 3
		assertTrue(clManager.verificationPrescaler(48e6, 1, 31).contains("APB2"));
		assertTrue(clManager.verificationPrescaler(48e6, 1, 31).contains("between 5 and 31."));
		assertTrue(clManager.verificationPrescaler(48e6, 2, 31, 1)
				.contains("between 5 and 31 or set ClockPrescaler divider greater than 3."));
		// A prescaler that is high enough gives an empty message.
		assertEquals("", clManager.verificationPrescaler(48e6, 5, 31));
		assertEquals("", clManager.verificationPrescaler(48e6, 3, 31, 2));
	}
}
