/* Stand-in for the host application's interface ButtonStateConstants (see README); the plug-in uses none of its members. */
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

/**
 * States of the host's buttons
 */
public interface ButtonStateConstants {
}
