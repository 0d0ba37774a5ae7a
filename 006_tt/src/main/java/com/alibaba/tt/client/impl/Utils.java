/*
 * Builds a client identity string once, when the class loads. It combines the runtime name, the
 * local address, the CPU architecture, the OS family and the library version read from bundled
 * Maven properties. Small helpers give a thread marker and a fixed marker string.
 */
package com.alibaba.tt.client.impl;

import com.google.common.base.Strings;

import java.lang.management.ManagementFactory;
import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Properties;

public class Utils {
	private static final String clientId;

	static {
		String path = "META-INF/maven/com.alibaba.cdo/timetunnel-clientng/pom.properties";
		Properties p = new Properties();
		try {
			// If the resource is missing, load fails and the error is swallowed, so the version
			// falls back to "Unknown".
			p.load(Utils.class.getClassLoader().getResourceAsStream(path));
		} catch (Throwable ignored) {
		}
		String versionNumber = p.getProperty("version", "Unknown");
		// On common JVMs this name has the form pid@hostname.
		String pidHostname = ManagementFactory.getRuntimeMXBean().getName();
		String localIp = "Unknown";
		try {
			localIp = Inet4Address.getLocalHost().getHostAddress();
		} catch (UnknownHostException ignored) {
		}
		// Produces a string such as "1234@h-" followed by the address, then
		// "-(amd64-Linux-Unknown)".
		clientId = String.format(Locale.ENGLISH, "%s-%s-(%s-%s-%s)",
				pidHostname, localIp, System.getProperty("os.arch"), osName(),
				versionNumber);
	}

	private static String osName() {
		String osName = System.getProperty("os.name");
		// Checks run in order. "Mac OS X" maps to Mac, "SunOS" maps to Solaris, and any other
		// unmatched name maps to UnknownOs.
		if (Strings.isNullOrEmpty(osName)) {
			return "NULL";
		} else if (osName.contains("Linux")) {
			return "Linux";
		} else if (osName.contains("Mac")) {
			return "Mac";
		} else if (osName.contains("Windows")) {
			return "Windows";
		} else if (osName.contains("Solaris") || osName.contains("SunOS")) {
			return "Solaris";
		} else {
			return "UnknownOs";
		}
	}

	public static String getClientID() {
		return clientId;
	}

	public static String getThreadId() {
		// Example: thread id 17 gives "#17".
		return "#" + Thread.currentThread().getId();
	}

	public static String getNotAckMark() {
		return "#F";
	}

}
