/*
 * Shared string keys and numeric bounds for the USART views: mode names, parameter names that
 * UsartParametersView matches against Parameter.getName() to choose the recalculation after a
 * field edit, and limits for the baud-rate mantissa, error percentage and smart card clock.
 */
package com.st.microxplorer.plugins.ip.usart.gui;

/**
 * Constants for USART parameters
 * 
 */
public interface UsartConstants {
	/**
	 * Mode Constants
	 */
	public static final String Mode_AsynchronousCte = "Asynchronous";
	public static final String Mode_MultiprocessorCte = "Multiprocessor_communication";
	public static final String Mode_HalfduplexCte = "Half_duplex(single_wire_mode)";
	public static final String Mode_SynchronousCte = "Synchronous";
	public static final String Mode_IrDACte = "IrDA";
	public static final String Mode_LinCte = "LIN";
	public static final String Mode_SmartCardWithClockCte = "SmartCard_With_Clock";

	/**
	 * Parameter name Constants
	 */
	public static final String Parameter_BaudRateCte = "BaudRate";
	/**
	 * Editing OverSampling or ClockPrescaler makes the view drop the saved BaudRate value before
	 * recomputing.
	 */
	public static final String Parameter_OverSamplingCte = "OverSampling";
	public static final String Parameter_PrescalerCte = "Prescaler";
	public static final String Parameter_ClockPrescalerCte = "ClockPrescaler";
	public static final String Parameter_CalcSpeedCte = "CalculateSpeed";

	/**
	 * Baud Rate Parameter Constants
	 */
	public static final int Mantissa_MaximumCte = 4095;
	/**
	 * Lower end of the mantissa range, whose upper end is 4095 above.
	 */
	public static final int Mantissa_MinimumCte = 1;
	public static final int ErrorPercent_MaximumCte = 1;

	/**
	 * Smart card clock constants
	 */
	public static final double SmartCardClock_MaximumCte = 5e6;

}
