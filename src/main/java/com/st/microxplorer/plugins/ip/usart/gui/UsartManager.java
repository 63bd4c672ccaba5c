/*
 * Keeps a USART instance's parameters consistent with its clock. It derives the allowed baud-rate
 * range from the clock frequency, clock prescaler, mode and oversampling, checks how closely the
 * divider can reach the requested rate, and in smart-card-with-clock mode checks the prescaler
 * against the maximum card clock. clockChange runs the checks in a fixed order: range limits, then
 * prescaler, then baud rate, because the baud-rate range test reads the limits just written.
 * Parameters are edited in place. The names of failing parameters collect in a shared list, which
 * later checks remove from and clockChange re-marks invalid.
 */
package com.st.microxplorer.plugins.ip.usart.gui;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;

/*******************************************************************************
 * This class treat all constraints that can appear with parameters for the
 * configuration of a USART.
 * 
 * The user have to make its choice by respecting those rules.
 * 
 *
 ******************************************************************************/
public class UsartManager implements UsartConstants {

    /**
     * The IP that the User wants treat
     **/
    private IP m_clIp;

    /** The clock service that have to be notified for clock dependencies **/
    private RCCService m_clRccService;

    /**
     * ParamManager used to manage parameters
     **/
    private ParamManager m_clParameterManager;

    /**
     * The instance Name on witch ip is instanced
     **/
    private String m_clIpInstanceName;

    /**
     * tells in witch parameter an error is detected
     **/
    private List<String> m_clParamInvalidNameList;

    /*--------------------Constructor------------------------*/

    /*******************************************************************
     * Constructor
     *
     * @param clIp
     *            the IP that the user wants treat
     * @param clParameterManager
     *            ParamManager used with parameters kept by the user
     *
     ******************************************************************/
    public UsartManager(IP clIp, ParamManager clParameterManager) {
        // The ParamManager is refreshed before anything is read, since every later lookup goes
        // through getIpParameters().
        m_clIp = clIp;
        m_clParameterManager = clParameterManager;
        m_clParameterManager.updateIpParameters();
        // With no parameters, the RCC service, instance name and invalid list all stay null and no
        // check runs; isErrorDetected and clearParamInvalidList guard against that null list.
        if (m_clParameterManager.getIpParameters().size() != 0) {
            // On a new instance these fields are still null, so the RCC service of the current MCU
            // and the IP's instance name are always taken here.
            if (m_clRccService == null) {
                m_clRccService = MxSystem.getMxMcu().getRCCService();
            }
            if (m_clIpInstanceName == null) {
                m_clIpInstanceName = clIp.getInstanceName();
            }
            // The list must exist before clockChange runs, since that method and the verify
            // methods it calls read and fill it.
            m_clParamInvalidNameList = new ArrayList<String>();
            // Passing false makes clockChange write every corrected parameter straight into the
            // ParamManager instead of leaving that to a caller.
            clockChange(false);
        }
    }

    /*--------------------Method-----------------------------*/

    /*******************************************************************
     * Make a verification when the IP clock has changed
     *
     ******************************************************************/
    public List<Parameter> clockChange(boolean bUpdateAfter) {
        // Collects the parameters changed by the prescaler and baud-rate checks; the range step
        // edits the baud-rate parameter in place and adds nothing to this list.
        List<Parameter> clFullUpdateParamList = new ArrayList<Parameter>();
        List<Parameter> clUpdateParamList = null;
        // Verify MinMaxBaudRate
        Parameter clParameter = getParameter(Parameter_BaudRateCte);
        if (clParameter != null) {
            // Runs first so that the min and max which verifyValueBaudRate tests against below
            // match the current clock.
            verifyMinMaxBaudRate(clParameter);
        }
        // Verify prescaler
        clParameter = getParameter(Parameter_PrescalerCte);
        if (clParameter != null) {
            // The clock prescaler parameter may be null, and verifyValuePrescaler then uses the
            // frequency check without a clock divider; outside smart-card-with-clock mode it
            // returns null and nothing is added.
            clUpdateParamList = verifyValuePrescaler(null, clParameter,
                    getParameter(Parameter_ClockPrescalerCte), true);
            if (clUpdateParamList != null) {
                clFullUpdateParamList.addAll(clUpdateParamList);
            }
        } else if (m_clParamInvalidNameList != null) {
            // Without a prescaler parameter the prescaler and clock prescaler names can no longer
            // be checked, so their stale entries are dropped; remove(int) takes out only the first
            // occurrence of each name.
            int iIndex = m_clParamInvalidNameList.indexOf(Parameter_PrescalerCte);
            if (iIndex != -1) {
                m_clParamInvalidNameList.remove(iIndex);
            }
            iIndex = m_clParamInvalidNameList.indexOf(Parameter_ClockPrescalerCte);
            if (iIndex != -1) {
                m_clParamInvalidNameList.remove(iIndex);
            }
        }
        // Verify speed
        clParameter = getParameter(Parameter_BaudRateCte);
        if (clParameter != null) {
            // true keeps the precision warning dialog closed, since this runs on a clock change
            // rather than on a user edit.
            clUpdateParamList = verifyValueBaudRate(null, clParameter, true);
            if (clUpdateParamList != null) {
                clFullUpdateParamList.addAll(clUpdateParamList);
            }
        }
        // When bUpdateAfter is true the caller receives the list and applies it; otherwise each
        // entry is written back now, in list order, so a parameter listed twice is simply set
        // twice.
        if ((!bUpdateAfter) && (!clFullUpdateParamList.isEmpty())) {
            for (Parameter clParamLoop : clFullUpdateParamList) {
                m_clParameterManager.setParameter(clParamLoop);
            }
        }
        // The verify steps may have set parameters valid again, so every name still on the invalid
        // list is flagged once more; names with no matching parameter are skipped.
        if (isErrorDetected() == true) {
            for (String clParamName : m_clParamInvalidNameList) {
                Parameter clParam = getParameter(clParamName);
                if (clParam != null) {
                    clParam.setValid(false);
                }
            }
        }
        // Called for its effect on the manager; the boolean it returns is not used here.
        m_clParameterManager.hasOnlyValidValues();
        return clFullUpdateParamList;
    }

    /*******************************************************************
     * Return the list of parameter names that violate physical constraints
     *
     * @return m_clParamInvalidNameList the list of invalid parameter names
     *
     ******************************************************************/
    public List<String> getParamInvalidList() {
        // Returns the live list rather than a copy, so callers see later changes; it is null if
        // the IP had no parameters when constructed.
        return m_clParamInvalidNameList;
    }

    /**
     * Clear the invalid parameter list
     */
    public void clearParamInvalidList() {
        // The list is null when the IP had no parameters at construction, hence the guard.
        if (m_clParamInvalidNameList != null) {
            m_clParamInvalidNameList.clear();
        }
    }

    /*******************************************************************
     * Return true if an error was detected
     *
     * @return true if an error was detected
     *
     ******************************************************************/
    public boolean isErrorDetected() {
        // A null list counts as no error detected.
        boolean bReturn = false;
        if (m_clParamInvalidNameList != null) {
            bReturn = (!m_clParamInvalidNameList.isEmpty());
        }
        return bReturn;
    }

    /*******************************************************************
     * This method is used to verify the new value of Baud Rate
     *
     * @param clParent
     *            Component
     * @param clSourceParameter
     *            Parameter, the parameter that was changed
     * @param bFirstVerify
     *            boolean: true if it's the first verification for this
     *            parameters list.
     *
     ******************************************************************/
    public List<Parameter> verifyValueBaudRate(Component clParent,
            Parameter clSourceParameter, boolean bFirstVerify) {
        // Returns null when nothing changed, or a list with the one parameter to store or mark
        // invalid. clSourceParameter is either the baud-rate parameter or the oversampling
        // parameter, and the other one is looked up by name. dOverSample starts at 16 and drops to
        // 8 only when the oversampling value contains the character 8.
        List<Parameter> clUpdateParam = null;
        boolean bOverSample = false;
        // Variables only use for the calcul
        double dClockFrequency = 0.0;
        double dOverSample = 16.0;
        double dBaudRate = 0;
        String sErrorSentence = "";

        // Without an RCC service the frequency stays 0.0, the precision check is skipped, and only
        // the min/max test at the end runs.
        if (m_clRccService != null) {
            dClockFrequency = m_clRccService
                    .getClockFrequency(m_clIp.getInstanceName());
        }

        int iClockPrescaler = 1;
        Parameter clSourcePresParameter = getParameter(Parameter_ClockPrescalerCte);
        if (clSourcePresParameter != null) {
            // Non-digit characters are stripped before decoding, so a value such as DIV4 yields 4;
            // with no clock prescaler parameter the divider stays 1.
            String sClockPrescaler = clSourcePresParameter.getCurrentValue()
                    .replaceAll("[^0-9]", "");
            iClockPrescaler = decodeString(sClockPrescaler);
        }

        if (dClockFrequency > 0.0) {

            // An invalid source is reset before rechecking so the result reflects only its current
            // value; its name leaves the invalid list once and is added back below if it fails
            // again.
            if (!clSourceParameter.getValid()) {
                clSourceParameter.setValid(true);
                // verify if the parameter was not in the incorrect parameter
                // list
                int iIndex = m_clParamInvalidNameList
                        .indexOf(clSourceParameter.getName());
                if (iIndex != -1) {
                    m_clParamInvalidNameList.remove(iIndex);
                }
            }

            // Get the OverSample appropriate
            if (clSourceParameter.getName().equals(Parameter_BaudRateCte)) {
                // I'm in the BaudRate field
                dBaudRate = decodeString(clSourceParameter.getCurrentValue())
                        .intValue();
                // Editing the baud rate: oversampling is read from its own parameter and stays 16
                // when that parameter is absent or its value has no 8.
                Parameter clParameter = getParameter(Parameter_OverSamplingCte);
                if (clParameter != null) {
                    if (clParameter.getCurrentValue().contains("8")) {
                        dOverSample = 8.0;
                    }
                }
            } else {
                // I'm in the OverSample field
                bOverSample = true;
                // Editing oversampling: bOverSample records that case, and the baud rate comes
                // from its own parameter, staying 0 if that parameter is absent.
                if (clSourceParameter.getCurrentValue().contains("8")) {
                    dOverSample = 8.0;
                }
                Parameter clParameter = getParameter(Parameter_BaudRateCte);
                if (clParameter != null) {
                    dBaudRate = decodeString(clParameter.getCurrentValue())
                            .intValue();
                }
            }
            // The warning dialog inside verificationBaudRate is allowed only when this is not a
            // first verification.
            sErrorSentence = verificationBaudRate(clParent, dClockFrequency,
                    dBaudRate, iClockPrescaler, dOverSample, bOverSample,
                    !bFirstVerify);
        }
        if (!sErrorSentence.isEmpty()) {

            if (!bFirstVerify) {
                // display an error message with the proposition of the saved
                // value for the BaudRate
                JOptionPane.showMessageDialog(clParent, sErrorSentence,
                        "Parameter Error", JOptionPane.ERROR_MESSAGE);
                dBaudRate = decodeString(clSourceParameter.getPreviousValue())
                        .intValue();
                sErrorSentence = verificationBaudRate(clParent,
                        dClockFrequency, dBaudRate, iClockPrescaler,
                        dOverSample, bOverSample, false);
                if (sErrorSentence.isEmpty()) {
                    clSourceParameter.setCurrentValue(
                            clSourceParameter.getPreviousValue());
                    clUpdateParam = new ArrayList<Parameter>();
                    clUpdateParam.add(clSourceParameter);
                }
            }
            if (!sErrorSentence.isEmpty()) {

                clSourceParameter.setValid(false);
                m_clParamInvalidNameList.add(clSourceParameter.getName());
                clUpdateParam = new ArrayList<Parameter>();
                clUpdateParam.add(clSourceParameter);
            }
        }
        // Range test when nothing else was flagged: the baud rate must lie within the limits
        // verifyMinMaxBaudRate copied onto the parameter. For example, 115200 passes against a min
        // of 977 and a max of 4000000, while 5000000 is marked invalid, listed and returned.
        if (clUpdateParam == null) {
            Parameter clParameter;
            // When the oversampling parameter is the source, the baud-rate parameter is fetched by
            // name for this test.
            if (clSourceParameter.getName().equals(Parameter_BaudRateCte)) {
                clParameter = clSourceParameter;
            } else {
                clParameter = getParameter(Parameter_BaudRateCte);
            }
            dBaudRate = decodeString(clParameter.getCurrentValue()).intValue();
            if ((dBaudRate < clParameter.getMin())
                    || (dBaudRate > clParameter.getMax())) {
                m_clParamInvalidNameList.add(clParameter.getName());
                clUpdateParam = new ArrayList<Parameter>();
                clUpdateParam.add(clParameter);
                clParameter.setValid(false);
            }
        }
        return clUpdateParam;
    }

    /*******************************************************************
     * This method is used to verify the new value of prescaler
     *
     * @param clParent
     *            Component
     * @param clSourceParameter
     *            Parameter, the parameter that was changed
     * @param clSource2Parameter
     *            Parameter, the clock prescaler parameter (may be null)
     * @param bFirstVerify
     *            boolean: true if it's the first verification for this
     *            parameters list.
     *
     ******************************************************************/
    public List<Parameter> verifyValuePrescaler(Component clParent,
            Parameter clSourceParameter, Parameter clSource2Parameter,
            boolean bFirstVerify) {
        // Returns null when nothing applies; otherwise it returns the prescaler parameters to
        // store or flag, plus the computed speed parameter whenever its text changes.
        List<Parameter> clUpdateParam = null;
        int iClockPrescaler = 1;
        double dIpClockFrequency = 0.0;
        String sModeName = "";
        String sErrorSentence = "";
        String sPrescaler = "";
        String sCalculateSpeed = "";

        // Only the first mode in the IP's mode set is considered; with no modes the name stays
        // empty and the method returns null.
        if (m_clIp.getModesSet().isEmpty() == false) {
            sModeName = m_clIp.getModesSet().get(0).getInternalName();
        }

        // All checks and the speed calculation happen only in smart-card-with-clock mode.
        if (sModeName.equals(Mode_SmartCardWithClockCte)) {
            if (m_clRccService != null) {
                dIpClockFrequency = m_clRccService
                        .getClockFrequency(m_clIp.getInstanceName());
            }
            // With no RCC service or a zero frequency nothing is checked and null is returned.
            if (dIpClockFrequency > 0.0) {
                // Both prescaler parameters are reset to valid and dropped from the invalid list
                // first, so an earlier failure does not persist once the values are acceptable.
                if (!clSourceParameter.getValid()) {
                    clSourceParameter.setValid(true);
                    // verify if the parameter was not in the incorrect
                    // parameter list
                    int iIndex = m_clParamInvalidNameList
                            .indexOf(clSourceParameter.getName());
                    if (iIndex != -1) {
                        m_clParamInvalidNameList.remove(iIndex);
                    }
                }
                if ((clSource2Parameter != null)
                        && (!clSource2Parameter.getValid())) {
                    clSource2Parameter.setValid(true);
                    // verify if the parameter was not in the incorrect
                    // parameter list
                    int iIndex = m_clParamInvalidNameList
                            .indexOf(clSource2Parameter.getName());
                    if (iIndex != -1) {
                        m_clParamInvalidNameList.remove(iIndex);
                    }
                }
                // I'm in the prescaler field
                int iPrescaler = decodeString(clSourceParameter.getCurrentValue());

                if (clSource2Parameter != null) {
                    String sClockPrescaler = clSource2Parameter
                            .getCurrentValue().replaceAll("[^0-9]", "");
                    iClockPrescaler = decodeString(sClockPrescaler);
                }
                sPrescaler = clSourceParameter.getCurrentValue();
                // The prescaler parameter's max is used only as the upper bound quoted in the
                // error text.
                int iMaxClock = (int) clSourceParameter.getMax();

                // The four-argument check also divides by the clock prescaler and suggests a
                // minimum clock divider.
                if (clSource2Parameter != null) {
                    sErrorSentence = verificationPrescaler(dIpClockFrequency,
                            iPrescaler, iMaxClock, iClockPrescaler);
                } else {
                    sErrorSentence = verificationPrescaler(dIpClockFrequency,
                            iPrescaler, iMaxClock);
                }
                // On success both parameters go back to the caller so their values are stored.
                if (sErrorSentence.isEmpty()) {
                    clUpdateParam = new ArrayList<Parameter>();
                    clUpdateParam.add(clSourceParameter);
                    if (clSource2Parameter != null) {
                        clUpdateParam.add(clSource2Parameter);
                    }
                }
                if (!sErrorSentence.isEmpty()) {
                    // Only parameters with getHasCheck set are flagged invalid and listed; a
                    // parameter without it keeps its valid state even when the card clock is too
                    // high.
                    if (clSourceParameter.getHasCheck()) {
                        clSourceParameter.setValid(false);
                        m_clParamInvalidNameList
                                .add(clSourceParameter.getName());
                        clUpdateParam = new ArrayList<Parameter>();
                        clUpdateParam.add(clSourceParameter);
                    }
                    if (clSource2Parameter != null) {
                        if (!sErrorSentence.isEmpty()) {
                            if (clSource2Parameter.getHasCheck()) {
                                clSource2Parameter.setValid(false);
                                if (clUpdateParam == null) {
                                    clUpdateParam = new ArrayList<Parameter>();
                                }
                                m_clParamInvalidNameList
                                        .add(clSource2Parameter.getName());
                                clUpdateParam.add(clSource2Parameter);
                            }
                        }
                    }
                }
                // A zero prescaler would make the double division below infinite, so the formula
                // is shown as text instead.
                if (iPrescaler == 0) {
                    sCalculateSpeed = dIpClockFrequency + "/ (" + sPrescaler
                            + " * 2) Hz";
                } else {
                    // Example: 48000000 Hz, clock prescaler 1 and prescaler 5 give 48000000 / 1 /
                    // 10 = 4800000, shown as 4.8 MHz.
                    double dBaudRate = dIpClockFrequency / iClockPrescaler
                            / (iPrescaler * 2);
                    sCalculateSpeed = valueHelpString(((int) dBaudRate), "Hz");
                }
                // In this mode the computed speed parameter and its RefParameter are expected to
                // exist; both receive the new text so the reference default follows the displayed
                // value.
                Parameter clParameter = getParameter(Parameter_CalcSpeedCte);

                if (!clParameter.getCurrentValue().equals(sCalculateSpeed)) {
                    clParameter.setCurrentValue(sCalculateSpeed);
                    RefParameter refParam = m_clIp
                            .getRefParameter(clParameter.getName());
                    refParam.setDefaultValue(sCalculateSpeed);

                    // The speed parameter is added to the update list only when its text actually
                    // changed.
                    if (clUpdateParam == null) {
                        clUpdateParam = new ArrayList<Parameter>();
                    }
                    clUpdateParam.add(clParameter);
                }
            }
        }
        return clUpdateParam;
    }

    /*******************************************************************
     * Set Minimum and Maximum value for Baud Rate
     *
     * @param baudRate
     *            the BaudRate Parameter that is concerned
     *
     ******************************************************************/
    public void verifyMinMaxBaudRate(Parameter baudRate) {
        // Writes baud-rate limits onto the IP's baud-rate RefParameter and then copies them onto
        // the given parameter; nothing changes when the IP has no such RefParameter. The branch
        // taken depends on the IP name, the MCU family and name strings, the first mode and the
        // oversampling value.
        double dOverSample = 16.0;
        double frequency, dMinBaudRate, dMaxBaudRate;
        double coefficient = 1;
        String sModeName = "";
        int iPrescaler = 1;
        RefParameter clRefParam = m_clIp.getRefParameter(Parameter_BaudRateCte);
        Parameter clPrescalerParameter = getParameter(Parameter_ClockPrescalerCte);
        // The frequency is read from the RCC service before the null checks below, which guard
        // only the limit calculations.
        frequency = m_clRccService.getClockFrequency(m_clIpInstanceName);

        if (clPrescalerParameter != null) {
            String sClockPrescaler = clPrescalerParameter.getCurrentValue()
                    .replaceAll("[^0-9]", "");
            iPrescaler = decodeString(sClockPrescaler);
            // Limits are based on the clock after the clock prescaler; for example, 64000000 Hz
            // with a divider of 2 gives 32000000 Hz.
            frequency = frequency / iPrescaler;
        }

        if (clRefParam != null) {
            if (m_clIp.getModesSet().isEmpty() == false) {
                sModeName = m_clIp.getModesSet().get(0).getInternalName();
            }
            // For the LPUART IP the max is frequency / 3 and the min is frequency / 4096 rounded
            // up. Example: 12000000 Hz gives a max of 4000000 and a min of 2929.6875; since
            // 12000000 % 4096 is 2816, the min becomes 2930.
            if (m_clIp.getName().equalsIgnoreCase("LPUART")) {
                if (m_clRccService != null) {
                    dMaxBaudRate = (frequency / 3.0);
                    dMinBaudRate = (frequency / 4096.0);
                    IP clRccIp = MxSystem.getMxMcu().getIP("RCC");
                    // When the RCC IP's parser reports either LSE condition for this instance,
                    // only clamps apply: the max is lowered to 9600 if the computed one is higher,
                    // the min is raised to 300 if the computed one is lower, and otherwise the
                    // stored limits are left as they were.
                    if (clRccIp.parser.checkCondition(m_clIpInstanceName + "SourceLSE")
                            || (clRccIp.parser.checkCondition(
                                    m_clIpInstanceName + "CLKSOURCE_LSE"))) {
                        if (dMaxBaudRate > 9600.0) {
                            clRefParam.setMax(9600.0);
                        }
                        if (dMinBaudRate < 300.0) {
                            clRefParam.setMin(300.0);
                        }
                    } else {
                        // The max is truncated to an int, and the min is rounded up unless the
                        // division is exact.
                        clRefParam.setMax((int) dMaxBaudRate);
                        if (frequency % 4096.0 == 0) {
                            clRefParam.setMin(dMinBaudRate);
                        } else {
                            clRefParam.setMin(((int) dMinBaudRate) + 1);
                        }
                    }
                }
            } else {
                // Families in this list use a divisor of 16 for the max, while the min divisor
                // depends on oversampling through coefficient.
                if (MxSystem.getMxMcu().getFamily().contains("STM32F3")
                        || (MxSystem.getMxMcu().getFamily().contains("STM32H7"))
                        || (MxSystem.getMxMcu().getFamily().contains("STM32F0"))
                        || (MxSystem.getMxMcu().getFamily().contains("STM32G0"))
                        || (MxSystem.getMxMcu().getFamily().contains("STM32G4"))
                        || (MxSystem.getMxMcu().getFamily().contains("STM32F7"))
                        || (MxSystem.getMxMcu().getFamily().contains("STM32L0"))
                        || (MxSystem.getMxMcu().getFamily().contains("STM32WB"))
                        || (MxSystem.getMxMcu().getFamily().contains("STM32WL"))) {
                    if (m_clRccService != null) {
                        // Oversampling by 8 doubles the reachable baud rate
                        if (sModeName.equals(Mode_AsynchronousCte)
                                || sModeName.equals(Mode_HalfduplexCte)
                                || sModeName.equals(
                                        Mode_MultiprocessorCte)) {
                            Parameter clParameter = getParameter(Parameter_OverSamplingCte);
                            if (clParameter != null) {
                                if (clParameter.getCurrentValue()
                                        .contains("8")) {
                                    coefficient = 2;
                                }
                            }
                        }
                        // Example with coefficient 1 at 64000000 Hz: the max is 4000000 and the
                        // min is 64000000 / 65535 = 976.58, raised to 977. With coefficient 2: the
                        // max is 8000000 and the min is 128000000 / 65527 = 1953.39, raised to
                        // 1954.
                        dMaxBaudRate = ((coefficient * frequency)
                                / 16.0);
                        if (coefficient == 1) {
                            dMinBaudRate = ((coefficient * frequency)
                                    / 65535.0);
                            if ((coefficient * frequency)
                                    % 65535.0 == 0) {
                                clRefParam.setMin(dMinBaudRate);
                            } else {
                                clRefParam.setMin(((int) dMinBaudRate) + 1);
                            }
                        } else {
                            dMinBaudRate = ((coefficient * frequency)
                                    / 65527.0);
                            if ((coefficient * frequency)
                                    % 65527.0 == 0) {
                                clRefParam.setMin(dMinBaudRate);
                            } else {
                                clRefParam.setMin(((int) dMinBaudRate) + 1);
                            }
                        }

                        // IrDA mode fixes the max at 115200 whatever the clock; the min computed
                        // above still applies.
                        if (sModeName.equals(Mode_IrDACte)) {
                            clRefParam.setMax(115200.0);
                        } else {
                            clRefParam.setMax(((int) dMaxBaudRate));
                        }
                    }

                } else if (MxSystem.getMxMcu().getFamily().contains("STM32F1")) {
                    // In this family branch the max is frequency / 16 and the min is frequency /
                    // 65520 rounded up; for example, 72000000 Hz gives a max of 4500000 and a min
                    // of 1098.9, so 1099.
                    if (m_clRccService != null) {
                        dMaxBaudRate = (frequency / 16.0);
                        dMinBaudRate = (frequency / 65520.0);
                        clRefParam.setMax((int) dMaxBaudRate);
                        if (frequency % 65520.0 == 0) {
                            clRefParam.setMin(dMinBaudRate);
                        } else {
                            clRefParam.setMin(((int) dMinBaudRate) + 1);
                        }
                    }
                    // case of other families
                } else if (!MxSystem.getMxMcu().getName()
                        .contains("STM32F413")
                        && !MxSystem.getMxMcu().getName()
                                .contains("STM32F423")) {
                    // Remaining families, except MCU names containing the two excluded strings,
                    // which fall through to the last branch.
                    if (m_clRccService != null) {

                        // IrDA and LIN modes: the min depends on the family, and the fallback
                        // family case fixes it at 9600.
                        if ((sModeName.equals(Mode_IrDACte))
                                || (sModeName.equals(Mode_LinCte))) {
                            if ((MxSystem.getMxMcu().getFamily()
                                    .contains("STM32L4"))
                                    || (MxSystem.getMxMcu().getFamily()
                                            .contains("STM32F46"))
                                    || (MxSystem.getMxMcu().getFamily()
                                            .contains("STM32F47"))) {
                                dMinBaudRate = (frequency / 65535.0);
                                // Rounds up without a modulo: a fractional 1000.2 becomes 1001,
                                // while an exact 1000.0 stays.
                                if (dMinBaudRate > Math.floor(dMinBaudRate)) {
                                    clRefParam.setMin(
                                            ((int) Math.floor(dMinBaudRate))
                                                    + 1);
                                } else {
                                    clRefParam.setMin(dMinBaudRate);
                                }
                            } else if (MxSystem.getMxMcu().getFamily()
                                    .contains("STM32F4")) {
                                // dOverSample is still 16 here, since oversampling is read only in
                                // the asynchronous branch below.
                                dMinBaudRate = frequency
                                        / (dOverSample * Mantissa_MaximumCte);
                                if (dMinBaudRate > Math.floor(dMinBaudRate)) {
                                    clRefParam.setMin(
                                            ((int) Math.floor(dMinBaudRate))
                                                    + 1);
                                } else {
                                    clRefParam.setMin(dMinBaudRate);
                                }
                            } else {
                                clRefParam.setMin(9600.0);
                            }
                            if (sModeName.equals(Mode_LinCte)) {
                                // LIN gets frequency / 16 as its max, while IrDA is fixed at
                                // 115200.
                                dMaxBaudRate = (frequency / dOverSample);
                                clRefParam.setMax((int) dMaxBaudRate);
                            } else {
                                // IRDA case
                                clRefParam.setMax(115200.0);
                            }
                        } else {// I'm in the case of asynchronous

                            // Oversampling by 8 halves the divisor, so both limits double compared
                            // with 16.
                            if (sModeName.equals(Mode_AsynchronousCte)
                                    || sModeName.equals(Mode_HalfduplexCte)
                                    || sModeName
                                            .equals(
                                                    Mode_MultiprocessorCte)) {
                                Parameter clParameter = getParameter(Parameter_OverSamplingCte);
                                if (clParameter != null) {
                                    if (clParameter.getCurrentValue()
                                            .contains("8")) {
                                        dOverSample = 8;
                                    }
                                }
                            }
                            // Example at 84000000 Hz with oversampling 16: the max is 5250000.
                            dMaxBaudRate = (frequency / dOverSample);
                            dMinBaudRate = (frequency
                                    / (dOverSample * Mantissa_MaximumCte));

                            clRefParam.setMax((int) dMaxBaudRate);
                            if (dMinBaudRate > Math.floor(dMinBaudRate)) {
                                clRefParam.setMin(
                                        ((int) Math.floor(dMinBaudRate)) + 1);
                            } else {
                                clRefParam.setMin(dMinBaudRate);
                            }
                        }
                    }
                    // case of F413 and F423
                } else {
                    if (m_clRccService != null) {
                        // coefficient 0 gives a divisor of 8 * 2 = 16, and coefficient 1
                        // (oversampling 8) gives 8. Example: 100000000 Hz gives a max of 6250000
                        // with 16 and 12500000 with 8.
                        coefficient = 0;
                        if (sModeName.equals(Mode_AsynchronousCte)
                                || sModeName.equals(Mode_HalfduplexCte)
                                || sModeName.equals(
                                        Mode_MultiprocessorCte)) {
                            Parameter clParameter = getParameter(Parameter_OverSamplingCte);
                            if (clParameter != null) {
                                if (clParameter.getCurrentValue()
                                        .contains("8")) {
                                    coefficient = 1;
                                }
                            }
                        }
                        dMaxBaudRate = (frequency / (8.0 * (2.0 - coefficient)));
                        dMinBaudRate = (frequency
                                / (8.0 * (2.0 - coefficient) * Mantissa_MaximumCte));
                        // The min is kept exact only when the frequency divides evenly; otherwise
                        // it is truncated and increased by one.
                        if (frequency % (8.0 * (2.0 - coefficient) * Mantissa_MaximumCte) == 0) {
                            clRefParam.setMin(dMinBaudRate);
                        } else {
                            clRefParam.setMin(((int) dMinBaudRate) + 1);
                        }
                        if (sModeName.equals(Mode_IrDACte)) {
                            clRefParam.setMax(115200.0);
                        } else {
                            clRefParam.setMax(((int) dMaxBaudRate));
                        }
                    }
                }
            }

            // Copies the RefParameter limits onto the parameter that verifyValueBaudRate
            // range-tests, reusing the min and max strings for the hex fields.
            baudRate.setMin(clRefParam.getMin());
            baudRate.setMinString(clRefParam.getMinString());
            baudRate.setMax(clRefParam.getMax());
            baudRate.setMaxString(clRefParam.getMaxString());
            baudRate.setMinHex(clRefParam.getMinString());
            baudRate.setMaxHex(clRefParam.getMaxString());
        }
    }

    /*******************************************************************
     * This method check the Baud Rate value and return the Error Sentence that
     * is empty if there is no error detected. A warning is displayed when the
     * real baud rate differs too much from the requested one.
     *
     * @param bDisplay
     *            true to display the warning message
     ******************************************************************/
    private String verificationBaudRate(Component clParent,
            double dClockFrequency, double dBaudRate, int clockPrescaler,
            double dOverSample, boolean bOverSample, boolean bDisplay) {

        // Computes the baud rate the divider would really produce and its deviation in percent
        // from dBaudRate. A deviation beyond ErrorPercent_MaximumCte in either direction shows a
        // warning only when bDisplay is true and the rate is positive; the sentence is cleared
        // after the dialog, so the returned string stays empty.
        double dRealDiv, dErrorPercent, dRealBaudRate;
        String sErrorSentence = "";

        // Families in this list use a plain integer divider, and this branch does not apply
        // clockPrescaler; the other branch splits the divider into a mantissa and a fraction.
        if ((MxSystem.getMxMcu().getFamily().contains("STM32F3"))
            ||(MxSystem.getMxMcu().getFamily().contains("STM32F0"))
            ||(MxSystem.getMxMcu().getFamily().contains("STM32L0"))){
             if(dOverSample > 8.0)
            {
            	 // Example: 8000000 / 115200 = 69.44, rounded to 69, gives a real rate of 115942,
            	 // about +0.64%.
            	 int realDiv  = (int)(Math.round ((dClockFrequency) / (dBaudRate)));
            	 dRealBaudRate   = dClockFrequency / realDiv;
            }else
            {
            	// With 8x oversampling the divider is computed at double resolution; BRR holds its
            	// low four bits shifted right by one, so the divider loses its bit 0, e.g.
            	// div 0x345 gives 0x344, so the real rate is 2 * clock / 0x344.
            	final int div = (int)(Math.round(2.0*(dClockFrequency) / (dBaudRate)));
            	// Example: 2 * 8000000 / 115200 = 138.9, rounded to 139 = 0x8B; the low nibble 0xB
            	// loses bit 0 and becomes 0xA, giving 0x8A = 138 and a real rate of 16000000 / 138
            	// = 115942.
            	final int brr0_3 =(div & 0xF);
            	dRealDiv      =  (div & 0xFFF0) + ((brr0_3>>1)<<1);
            	dRealBaudRate   = 2.0 * dClockFrequency / (dRealDiv);
            }
        }else {
        // The real divider is the mantissa plus fraction / oversampling, with the fraction rounded
        // to the nearest step. Example: 72000000 Hz, prescaler 1, oversampling 16 and 9600 baud
        // give 468.75; the mantissa is 468 and the fraction round(12.0) = 12, so the real divider
        // is 468.75 and the error is 0.
        final double dUsartDiv = (dClockFrequency / clockPrescaler)
            / (dOverSample * dBaudRate);
        final int iUsartMantissa = (int) (dUsartDiv);
        final int iUsartFraction = (int) (Math
                .round(dOverSample * (dUsartDiv - iUsartMantissa)));
        dRealDiv = iUsartMantissa + iUsartFraction / dOverSample;
        dRealBaudRate = dClockFrequency / clockPrescaler / (dOverSample * dRealDiv);
        }
        // Signed percentage: a real rate above the request is positive, for example 115942 against
        // 115200 gives about +0.64.
        dErrorPercent = (dRealBaudRate - dBaudRate) / dBaudRate * 100.0;
        if (dErrorPercent > ErrorPercent_MaximumCte
                || dErrorPercent < -ErrorPercent_MaximumCte) {

            // The real rate is truncated to an int before formatting.
            String sValue = valueHelpString((int) dRealBaudRate, "Bits/s");
            if (bDisplay && dBaudRate > 0.0) {
                sErrorSentence = "Real BaudRate setted in the BRR register is : "
                        + sValue + ". This Error is "
                        + String.format("%+2.2f", dErrorPercent) + "%.";
                JOptionPane.showMessageDialog(clParent, sErrorSentence,
                        "Parameter Warning", JOptionPane.WARNING_MESSAGE);
                sErrorSentence = "";
            }

        }
        return sErrorSentence;
    }

    /*******************************************************************
     * This method check the Prescaler value and return the Error Sentence that
     * is empty if there is no error detected.
     *
     *
     * @param dIpClockFrequency
     *            the frequency of the IP
     *
     * @param iPrescaler
     *            the prescaler choosen by the user
     *
     * @param iMax
     *            the maximum prescaler value
     *
     ******************************************************************/
    public String verificationPrescaler(double dIpClockFrequency, int iPrescaler,
            int iMax) {
        // Out clock = frequency / (2 * prescaler). If it exceeds SmartCardClock_MaximumCte, the
        // smallest allowed prescaler is frequency / maximum / 2 rounded up, so a ratio of 4.2
        // becomes 5. With a positive frequency, a prescaler of 0 gives an infinite out clock and
        // so always produces the message.
        String sErrorSentence = "";
        double dOutClockFreq = dIpClockFrequency / (iPrescaler * 2);
        if (dOutClockFreq > SmartCardClock_MaximumCte) {
            double dRealDiv = dIpClockFrequency / SmartCardClock_MaximumCte / 2;
            int iMinPrescaler = (int) dRealDiv;
            if (iMinPrescaler != dRealDiv) {
                iMinPrescaler++;
            }
            sErrorSentence = "With this Presaler value and "
                    + m_clRccService.getClockName(m_clIpInstanceName)
                    + " Clock Frequency ("
                    + valueHelpString((int) dIpClockFrequency, "Hz")
                    + "), SmartCard Clock Frequency is at "
                    + valueHelpString((int) dOutClockFreq, "Hz")
                    + ".\nThe Maximum Frequency for this Clock is "
                    + valueHelpString((int) SmartCardClock_MaximumCte, "Hz")
                    + ". Please set Prescaler between " + iMinPrescaler
                    + " and " + valueHelpString(iMax, "") + ".";
        }
        return sErrorSentence;
    }

    /*******************************************************************
     * This method check the Prescaler value and return the Error Sentence that
     * is empty if there is no error detected.
     *
     * @param dIpClockFrequency
     *            the frequency of the IP
     *
     * @param iPrescaler
     *            the prescaler choosen by the user
     *
     * @param iMax
     *            the maximum prescaler value
     *
     * @param iClockPrescaler
     *            the value of the clock prescaler choosen by the user
     *
     ******************************************************************/
    public String verificationPrescaler(double dIpClockFrequency,
            int iPrescaler, int iMax, int iClockPrescaler) {
        // Same rule, with the clock prescaler also dividing the frequency. Each suggested minimum
        // is rounded up with the other divider held at its current value: the prescaler minimum
        // uses iClockPrescaler, and the clock prescaler minimum uses iPrescaler.
        String sErrorSentence = "";
        double dOutClockFreq = dIpClockFrequency / iClockPrescaler
                / (iPrescaler * 2);
        if (dOutClockFreq > SmartCardClock_MaximumCte) {
            double dRealDiv = dIpClockFrequency / SmartCardClock_MaximumCte / 2
                    / iClockPrescaler;
            double dRealClockDiv = dIpClockFrequency / SmartCardClock_MaximumCte / 2
                    / iPrescaler;
            int iMinPrescaler = (int) dRealDiv;
            int iMinClockPrescaler = (int) dRealClockDiv;
            if (iMinPrescaler != dRealDiv) {
                iMinPrescaler++;
            }
            if (iMinClockPrescaler != dRealClockDiv) {
                iMinClockPrescaler++;
            }

            sErrorSentence = "With this Presaler value and "
                    + m_clRccService.getClockName(m_clIpInstanceName)
                    + " Clock Frequency ("
                    + valueHelpString((int) dIpClockFrequency, "Hz")
                    + "), SmartCard Clock Frequency is at "
                    + valueHelpString((int) dOutClockFreq, "Hz")
                    + ".\nThe Maximum Frequency for this Clock is "
                    + valueHelpString((int) SmartCardClock_MaximumCte, "Hz")
                    + ". Please set Prescaler between " + iMinPrescaler
                    + " and " + valueHelpString(iMax, "")
                    + " or set ClockPrescaler divider greater than "
                    + iMinClockPrescaler + ".";
        }
        return sErrorSentence;
    }

    /**
     * Return the parameter having sParameterName has name.
     * 
     * @param sParameterName
     *            : the name of the requested parameter.
     * @return the parameter asked by the name in parameter or null if the name
     *         didn't match to an existing parameter.
     */
    public Parameter getParameter(String sParameterName) {
        // Linear scan of the current parameter list. The loop stops at the first name match, so
        // with duplicate names the earliest one wins, and null comes back when none matches.
        Parameter clParam = null;
        List<Parameter> clParamList = m_clParameterManager.getIpParameters();
        for (int iIndex = 0; iIndex < clParamList.size() && clParam == null; iIndex++) {
            if (clParamList.get(iIndex).getName().equals(sParameterName)) {
                clParam = clParamList.get(iIndex);
            }
        }
        return clParam;
    }

    /*******************************************************************
     * Decode a string value in integer format
     *
     ******************************************************************/
    private Integer decodeString(String sValue) {
        Integer clValue = null;

        // A null value decodes to 0 instead of failing.
        if (sValue == null) {
            return 0;
        }
        try {
            // Integer.decode reads decimal, 0x, 0X or # hex, and leading-0 octal, so 010 yields 8;
            // text it cannot parse, including decimals, yields 0.
            clValue = Integer.decode(sValue);
        } catch (NumberFormatException clException) {
            clValue = new Integer(0);
        }
        return clValue;
    }

    /*******************************************************************
     * Create the tool tip string basing on a value and unit
     *
     * @param iValue
     *            Integer, the value to convert
     * @param sUnit
     *            String, the unit of the typed value
     *
     * @return String, containing the value + unit information (like 8 MHz)
     *
     ******************************************************************/
    private String valueHelpString(int iValue, String sUnit) {
        // With a unit, values of at least 1000000 are scaled to M and values of at least 1000 to
        // K, printed as a float: 4800000 Hz gives 4.8 MHz and 115200 Bits/s gives 115.2 KBits/s.
        // With an empty or null unit the plain integer is returned.
        String sFinalText = String.valueOf(iValue);

        if (sUnit == null) {
            sUnit = "";
        }
        if (!sUnit.isEmpty()) {
            sFinalText = sFinalText + " " + sUnit;
            float fValue = iValue;
            if (fValue >= 1E06) {
                fValue = (float) (fValue / 1E06);
                sFinalText = fValue + " M" + sUnit;
            } else if (fValue >= 1000.0) {
                fValue = (float) (fValue / 1000.0);
                sFinalText = fValue + " K" + sUnit;
            }
        }
        return sFinalText;
    }

    /**
     * Find and returns the USART Clock frequency.
     *
     * @return a Double.
     */
    protected double getClockValue() {
        // The loop has two stop conditions: a match ends it through bFound, and the index bound
        // ends it otherwise, so only the first matching reference parameter is used.
        boolean bFound = false;
        int i = 0;
        double dValue = 0;
        HashMap<RefParameter, Double> clIpClockFrequencies = m_clRccService
                .getClockMaxFrequencies(m_clIp.getInstanceName());
        String sClockName = "USATRClocksFreq_Value";

        List<RefParameter> clRefParamList = m_clRccService
                .getRefParamsByIpOwner(m_clIp.getInstanceName());
        // Returns 0 when no reference parameter name contains the clock name.
        while (!bFound && i < clRefParamList.size()) {
            RefParameter clRefParam = clRefParamList.get(i++);
            if (clRefParam.getName().contains(sClockName)) {
                // The value is looked up in the instance's max-frequency map, keyed by the same
                // RefParameter object that matched the name.
                dValue = clIpClockFrequencies.get(clRefParam);
                bFound = true;
            }
        }

        return dValue;
    }

    /**
     * Gets the ip.
     * 
     * @return the IP
     */
    public IP getIp() {
        return m_clIp;
    }
}
