/* Stand-in for the host application's interface GuiChangeEvents (see README); the plug-in uses none of its members. */
package com.st.microxplorer.util;

/**
 * Events of the host's GUI
 */
public interface GuiChangeEvents {
}
