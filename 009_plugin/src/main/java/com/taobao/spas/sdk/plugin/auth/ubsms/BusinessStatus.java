/*
 * Defines five business states as plain enum constants, with no fields or behavior attached.
 */
package com.taobao.spas.sdk.plugin.auth.ubsms;

public enum BusinessStatus {
	NORMAL, DISABLED, IN_DEBT, IN_DEBT_OVERDUE, PROHIBITED;
}
