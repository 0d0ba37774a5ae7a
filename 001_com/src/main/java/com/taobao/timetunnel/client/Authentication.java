package com.taobao.timetunnel.client;

/**
 * User name and password that the router checks for a topic.
 */
public class Authentication {

	private String username;

	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
