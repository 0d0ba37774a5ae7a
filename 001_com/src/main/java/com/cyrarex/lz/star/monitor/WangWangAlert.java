package com.cyrarex.lz.star.monitor;

import com.cyrarex.lz.star.Tools;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends an alert to a WangWang user by posting the form fields user, title and content to the
 * alert gateway named by the system property "wangwang.gateway" (an http URL). Without that
 * setting the alert is only logged.
 */
public class WangWangAlert {
	private static Log LOG = LogFactory.getLog(WangWangAlert.class);
	private String user;

	public WangWangAlert(String user) {
		this.user = user;
	}

	public void alert(String title, String content) {
		LOG.warn(String.format("alert to %s: %s: %s", user, title, content));
		String gateway = System.getProperty("wangwang.gateway");
		if (gateway == null)
			return;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(gateway).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			String form = "user=" + URLEncoder.encode(user, "UTF-8") + "&title=" + URLEncoder.encode(title, "UTF-8")
					+ "&content=" + URLEncoder.encode(content, "UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != 200)
				LOG.error("alert gateway answered " + conn.getResponseCode());
			conn.disconnect();
		} catch (Exception e) {
			LOG.error(Tools.formatError("WangWangAlert", e));
		}
	}
}
