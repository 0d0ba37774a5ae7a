/*
 * Creates ZooKeeper clients through Curator and starts them before returning them to callers, who
 * must close them.
 */
package com.cyrarex.lz.star;

import com.netflix.curator.framework.CuratorFramework;
import com.netflix.curator.framework.CuratorFrameworkFactory;
import com.netflix.curator.retry.ExponentialBackoffRetry;

public class ZKTools {

	/**
	 * A started client of the ZooKeeper ensemble connectString ("host:port,...").
	 */
	public static CuratorFramework startCuratorClient(String connectString) {
		// Retries use exponential backoff starting at 1000 ms, with at most 3 retries.
		CuratorFramework client = CuratorFrameworkFactory.newClient(connectString, new ExponentialBackoffRetry(1000, 3));
		client.start();
		return client;
	}
}
