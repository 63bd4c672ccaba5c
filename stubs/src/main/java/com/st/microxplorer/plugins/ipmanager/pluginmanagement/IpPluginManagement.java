/* Stand-in for the host application's class IpPluginManagement (see README). */
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The plug-in classes registered for debugging, by the regular expression of the IP names that
 * they serve
 */
public class IpPluginManagement {
	private static final Map<String, Class> s_clViews = new LinkedHashMap<String, Class>();

	public static void registerViewForDebug(Class clPluginClass, String sIpNameRegex) {
		s_clViews.put(sIpNameRegex, clPluginClass);
	}

	public static Map<String, Class> getViewsForDebug() {
		return s_clViews;
	}
}
