/*
 * Marks transports whose timeout can be set after construction, such as TSocketEx.
 */
package com.alibaba.tt.client.impl;

public interface TimeoutAware {
	void setTimeout(int timeout);
}
