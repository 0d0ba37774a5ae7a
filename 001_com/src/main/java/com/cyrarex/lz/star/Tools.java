package com.cyrarex.lz.star;

import com.google.protobuf.Descriptors;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Tools {

	public static String formatError(String title, Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return title + ":" + sw;
	}

	/**
	 * pid@host of this JVM.
	 */
	public static String getIdAndHost() {
		return ManagementFactory.getRuntimeMXBean().getName();
	}

	public static String getPId() {
		String name = getIdAndHost();
		return name.substring(0, name.indexOf('@'));
	}

	/**
	 * Puts VmRss (resident memory in kB), CPU (user+system seconds) and Start (JVM start time) of
	 * this process, read from /proc/self.
	 */
	public static void getProcessInfo(HashMap<String, String> info) throws IOException {
		for (String line : Files.readAllLines(Paths.get("/proc/self/status"), Charset.forName("UTF-8"))) {
			if (line.startsWith("VmRSS:"))
				info.put("VmRss", line.substring(6).replace("kB", "").trim());
		}
		String stat = new String(Files.readAllBytes(Paths.get("/proc/self/stat")), "UTF-8");
		// the fields after the command name in parentheses; utime and stime are the 12th and 13th
		String[] f = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
		info.put("CPU", String.valueOf((Long.parseLong(f[11]) + Long.parseLong(f[12])) / 100.0));
		info.put("Start", formatTime(ManagementFactory.getRuntimeMXBean().getStartTime()));
	}

	/**
	 * The ports that process pid listens on, from the output of "netstat -tlnp", comma separated.
	 */
	public static String getListenPort(InputStream netstat, String pid) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(netstat, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			String[] f = line.trim().split("\\s+");
			if (f.length < 7 || !f[f.length - 1].startsWith(pid + "/"))
				continue;
			if (sb.length() > 0)
				sb.append(',');
			sb.append(f[3].substring(f[3].lastIndexOf(':') + 1));
		}
		reader.close();
		return sb.toString();
	}

	public static String formatTime(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	public static Descriptors.Descriptor getDescriptor(String logType) {
		return StarConfig.createBuilder(logType).getDescriptorForType();
	}

	/**
	 * Splits at every occurrence of the literal separator and keeps empty fields: "a,,b" gives
	 * "a", "", "b".
	 */
	public static String[] split(String s, String sep) {
		List<String> fields = new ArrayList<String>();
		int start = 0;
		for (int i = s.indexOf(sep); i >= 0; i = s.indexOf(sep, start)) {
			fields.add(s.substring(start, i));
			start = i + sep.length();
		}
		fields.add(s.substring(start));
		return fields.toArray(new String[fields.size()]);
	}
}
