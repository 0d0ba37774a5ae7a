package com.alibaba.tt.pirate.impl;

import com.alibaba.tt.pirate.Boat;
import com.alibaba.tt.util.Util;
import com.alibaba.tt.zk.ZookeeperWrapper;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nullable;

import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * the default implementation of {@link Boat}
 */
public class BoatImpl implements Boat {
	private static final Logger log = LoggerFactory.getLogger(BoatImpl.class);

	private final String name;
	private final ZookeeperWrapper zk = ZookeeperWrapper.INSTANCE;
	private final int numofseats;
	/**
	 * the current cversion of deck. <br>
	 * this is the last cached value.<br>
	 * the change become to true if the value get from zookeeper is different
	 * from this value.<br>
	 */
	private volatile int cVersion = -1;
	private final ReadWriteLock cVersionRWLock = new ReentrantReadWriteLock(
			true);

	/**
	 * the last captain
	 */
	private volatile String lastCaptain = null;
	private final ReadWriteLock lastCaptainRWLock = new ReentrantReadWriteLock(
			true);

	/**
	 * 
	 * @param name
	 *            the boat name.
	 * @param numofseats
	 *            the number of seats shared out among the pirates.
	 */
	public BoatImpl(String name , int numofseats) throws Exception {
		super();
		this.name = name;
		this.numofseats = numofseats;

		// 如果这个节点不存在，则产生这个节点，主要是用来做判断这个group是否存在
		if (!zk.exists(BoatUtil.getBoatAddress(this.name))) {
			// Another process may create the node between the exists check and this create, so
			// NodeExistsException counts as success and constructing the same boat concurrently is
			// harmless.
			try {
				// if the boatname doesn't exist we will create one set the
				// status to stop.
				zk.createPersistentNode(BoatUtil.getBoatAddress(this.name),
						BoatUtil.STOP.getBytes());
			} catch (KeeperException.NodeExistsException ignore) {
				/*
				 * some one else may create this path just now
				 * we will ignore this error.
				 */
			}
		}
		// 如果deck节点不存在，则产生，用来存放各个pirate
		if (!zk.exists(BoatUtil.getBoatDeckAddress(this.name))) {
			try {
				zk.createPersistentNode(BoatUtil.getBoatDeckAddress(this.name),
						Util.emptyByteArray);
			} catch (KeeperException.NodeExistsException ignore) {
				/*
				 * some one else may create this path just now
				 * we will ignore this error.
				 */
			}
		}
		// 存放已经stop的pirate的节点
		if (!zk.exists(BoatUtil.getPiratesStoppedAddress(this.name))) {
			try {
				zk.createPersistentNode(
						BoatUtil.getPiratesStoppedAddress(this.name),
						Util.emptyByteArray);
			} catch (KeeperException.NodeExistsException ignore) {
				/*
				 * some one else may create this path just now
				 * we will ignore this error.
				 */
			}
		}
		// Primes the cached cversion so a later call reports a change only if the deck's children
		// changed after construction; the result is ignored here.
		isCVerChanged();
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public int getNumberOfSeats() {
		return numofseats;
	}

	@Nullable
	@Override
	public String getStatus() throws Exception {
		return zk.getData(BoatUtil.getBoatAddress(name));
	}

	@Override
	public List<String> listPirate() throws Exception {
		// A null child list becomes an empty mutable list, so callers never get null and the
		// in-place sort below works.
		List<String> result = Optional.fromNullable(
				zk.listChildren(BoatUtil.getBoatDeckAddress(name))).or(
				new ArrayList<String>());
		// Sequential names share the "pirate" prefix and a zero-padded counter, so alphabetic
		// order is join order: "pirate0000000003" sorts before "pirate0000000010".
		Collections.sort(result);
		return result;
	}

	@Override
	public String getCaptain() throws Exception {
		List<String> pirates = listPirate();
		if (pirates.size() == 0) {
			return null;
		}
		/**
		 * the first one is the captain
		 */
		String captainPirate = pirates.get(0);
		// The read lock covers the common unchanged case; it must be released before taking the
		// write lock, because a ReentrantReadWriteLock read lock cannot be upgraded.
		Lock readLock = this.lastCaptainRWLock.readLock();
		readLock.lockInterruptibly();
		if (!captainPirate.equals(this.lastCaptain)) {
			readLock.unlock();
			Lock writeLock = this.lastCaptainRWLock.writeLock();
			writeLock.lockInterruptibly();
			try {
				// check again
				if (!captainPirate.equals(this.lastCaptain)) {
					log.info(
							"Captain of boat {} changed from {} to {}",
							new Object[] { this.name, this.lastCaptain,
									captainPirate });
					this.lastCaptain = captainPirate;
				}
			} finally {
				writeLock.unlock();
			}
		} else {
			readLock.unlock();
		}

		return captainPirate;
	}

	private int getCVersion() throws Exception {
		// The deck's cversion rises on every child create or delete, so any pirate joining or
		// leaving changes it.
		return zk.getStat(BoatUtil.getBoatDeckAddress(name)).getCversion();
	}

	@Override
	public boolean isCVerChanged() throws Exception {
		int curCVersion = this.getCVersion();
		Lock readLock = this.cVersionRWLock.readLock();
		readLock.lockInterruptibly();
		// Same release-then-write pattern; if another thread already stored curCVersion, this call
		// returns false, so each change is reported to one caller.
		if (this.cVersion != curCVersion) {
			readLock.unlock();
			Lock writeLock = this.cVersionRWLock.writeLock();
			writeLock.lockInterruptibly();
			try {
				if (this.cVersion != curCVersion) {
					log.info(
							"current cversion of boat {} changed from {} to {}",
							new Object[] { this.name, this.cVersion,
									curCVersion });
					this.cVersion = curCVersion;
					return true;
				}
			} finally {
				writeLock.unlock();
			}
		} else {
			readLock.unlock();
		}
		return false;
	}

	@Override
	public void start() throws Exception {
		// Version -1 makes the ZooKeeper setData unconditional.
		start(ZookeeperWrapper.ANY_VERSION);

	}

	@Override
	public void start(int version) throws Exception {
		// With a real version, setData throws BadVersionException if the boat node changed since
		// it was read; Captain retries on that.
		zk.setData(BoatUtil.getBoatAddress(name), BoatUtil.START.getBytes(),
				version);
	}

	@Override
	public void stop() throws Exception {
		zk.setData(BoatUtil.getBoatAddress(name), BoatUtil.STOP.getBytes());
	}

}
