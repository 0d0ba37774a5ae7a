/*
 * Represents one member of a boat, backed by an ephemeral sequential node under the deck that
 * holds a JSON bean with its name and assigned task. The constructor first deletes nodes that
 * earlier instances in this JVM left behind in getOff(). It then boards, marks itself stopped,
 * registers four watchers, and starts a Captain thread if its ID sorts first. After a deck change
 * a watcher sets the boat to "stop". Each pirate then stops and creates its stopped entry,
 * stopped-entry changes wake the captain, the captain assigns tasks and starts the boat, and boat
 * watchers call start(). Every watcher re-registers itself after handling an event.
 */
package com.alibaba.tt.pirate.impl;

import com.alibaba.tt.exception.PirateException;
import com.alibaba.tt.pirate.Boat;
import com.alibaba.tt.pirate.Pirate;
import com.alibaba.tt.queue.TTQueueClusterInput;
import com.alibaba.tt.util.Util;
import com.alibaba.tt.zk.ZookeeperWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * default implementation of a {@link Pirate} instance
 */
public class PirateImpl implements Pirate {
	private static final Logger logger = LoggerFactory
			.getLogger(PirateImpl.class);

	/**
	 * Static, so names stay distinct across every instance in one process.
	 */
	private static final AtomicLong sequenceNo = new AtomicLong(0);
	private static final ZookeeperWrapper zk = ZookeeperWrapper.INSTANCE;
	/**
	 * Static and shared by every instance. getOff() adds paths here and later constructors try to
	 * delete them again. Entries are never removed, so later attempts usually hit NoNodeException,
	 * which is not logged.
	 */
	private static final Map<String, Boolean> expiredZkAddrMap = new ConcurrentHashMap<String, Boolean>();
	@Nonnull
	private final Boat boat;
	private final String boatName;

	private void cleanOldPirates() {
		for (String pirateAddr : expiredZkAddrMap.keySet()) {
			try {
				zk.delete(pirateAddr);
			} catch (Exception e) {
				if (!(e instanceof KeeperException.NoNodeException)) {
					logger.warn("clean old pirate {} failed: {}", pirateAddr, e.toString());
				}
			}
		}
	}

	/**
	 * Field initialisers run before the constructor body, so the name exists before the bean is
	 * written. Its form is IP, process ID and counter joined by dashes.
	 */
	private final String name = createName();
	private final String ID;
	private final AtomicReference<Captain> atomicCaptain = new AtomicReference<Captain>(
			null);
	private final ScheduledExecutorService captainExecutor = Executors
			.newSingleThreadScheduledExecutor();
	/**
	 * Starts true, so the pirate counts as stopped until a boat "start" event calls start().
	 */
	private final AtomicBoolean isStopped = new AtomicBoolean(true);

	private final DeckWatcher deckWatcher = new DeckWatcher();
	private final BoatWatcher boatWatcher = new BoatWatcher();
	private final PirateWatcher pirateWatcher = new PirateWatcher();
	private final PiratesStoppedWatcher piratesStoppedWatcher = new PiratesStoppedWatcher();

	/**
	 * The last seen data of this pirate's node, which PirateWatcher compares against to detect a
	 * new task.
	 */
	private volatile String lastPirateContent;
	private TTQueueClusterInput input = null;

	public PirateImpl(@Nonnull Boat boat, @Nonnull TTQueueClusterInput input)
			throws Exception {
		super();
		this.boat = boat;
		this.boatName = boat.getName();
		this.input = input;
		cleanOldPirates();

		{
			// The node name gets a sequence suffix appended. Its last path segment becomes ID, and
			// Boat.listPirate() sorts by it to pick the captain.
			String path = zk.createSequentialEphemeralNode(BoatUtil
					.getPirateAddress(boatName, "pirate"), Util.gson.toJson(
					new PirateBean(getName(), "")).getBytes());
			this.ID = path.substring(path.lastIndexOf("/") + 1);
		}
		logger.info("{} with name {} aboard on boat {}", new Object[] { this.ID,
				this.name, this.boatName });

		// The deck node now exists, so stop() also creates the stopped entry for this ID before
		// any watcher or captain looks at the stopped children.
		stop();

		// add watch boat
		watchBoat();

		// add watch deck
		watchDeck();
		// Registers the watch and stores the initial data as the baseline for task changes.
		this.lastPirateContent = watchPirate();

		// add watch pirate stoped
		watchPiratesStopped();

		startCaptainCandidate();
		// 如果不stop的话，下面一个新的captain会马上开始做brocast
		// 这个新的captain在stopped这个地方取children的时候，
		// 这时这个ephemeralnode的stopped/${name}事件还没来得及触发，
		// 就认为所有的pirate已经stop成功，就进行下一步了
	}

	@Override
	public synchronized void getOff() throws Exception {
		// Recorded before the deletes so that, if they fail, a later instance in this JVM removes
		// them in cleanOldPirates().
		expiredZkAddrMap.put(BoatUtil.getPirateAddress(boatName, ID), true);
		expiredZkAddrMap.put(BoatUtil.getPirateStoppedAddress(boatName, ID), true);

		this.captainExecutor.shutdown();
		{// 删除zookeeper中的路径信息
			String pirateAddr = BoatUtil.getPirateAddress(this.boatName, this.ID);
			try {
				// Removing the deck node changes the deck children, which makes the other pirates'
				// DeckWatchers set the boat to "stop" and triggers a new allocation.
				zk.delete(pirateAddr);
			} catch (KeeperException.NoNodeException ignored) {
			}
		}
		{
			String pirateStoppedAddr = BoatUtil.getPirateStoppedAddress(this.boatName, this.ID);
			try {
				zk.delete(pirateStoppedAddr);
			} catch (KeeperException.NoNodeException ignored) {
			}
		}
		// stop and close stream
		stop();
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getID() {
		return ID;
	}

	/**
	 * Any lookup failure counts as not being captain, so startCaptainCandidate() does nothing in
	 * that case.
	 */
	private boolean isCaptain() {
		try {
			return ID.equals(this.boat.getCaptain());
		} catch (Exception e) {
			logger.warn("{} of boat {} isCaptain {}", new Object[] { this.ID,
					this.boatName, e.toString() });
			return false;
		}
	}

	@Override
	public String getTask() throws Exception {
		return Util.gson.fromJson(
				zk.getData(BoatUtil.getPirateAddress(this.boatName, ID)),
				PirateBean.class).getTask();
	}

	@Override
	public boolean isStopped() {
		return this.isStopped.get();
	}

	private synchronized void start() {
		logger.info("{} of boat {} start", this.ID, this.boatName);
		{// 删除stopped中的EphemeralNode的内容
			try {
				// While this entry is absent, the captain treats this pirate as still running and
				// will not reallocate.
				zk.delete(BoatUtil.getPirateStoppedAddress(this.boatName, this.ID));
			} catch (Exception e) {
				if (!(e instanceof KeeperException.NoNodeException)) {
					logger.warn("pirate start", e);
				}
			}
		}
		this.isStopped.set(false);
	}

	private synchronized void stop() {
		this.isStopped.set(true);
		try {
			// The stopped entry is created only while the deck node still exists. After getOff()
			// this only closes the stream. NodeExistsException is ignored, so repeated stops are
			// harmless.
			if (isLive()) {
				logger.info("{} of boat {} stop", this.ID, this.boatName);
				// 将这个节点加入到stopped的EphemeralNode节点中
				String pirateStoppedAddr = BoatUtil.getPirateStoppedAddress(
						this.boatName, this.ID);
				try {
					zk.createEphemeralNode(pirateStoppedAddr,
							BoatUtil.STOP.getBytes());
				} catch (KeeperException.NodeExistsException ignored) {
				}
			}
		} catch (Exception e) {
			logger.warn("{} of boat {} stop failed {}", new Object[] { this.ID,
					this.boatName, e });
		}
		try {
			// The stream is closed on every stop, even if the ZooKeeper step failed.
			input.closeStream();
		} catch (Exception e) {
			logger.error("{} of boat {} closeStream failed {}", new Object[] {
					this.ID, this.boatName, e });
		}
	}

	private static String createName() throws PirateException {
		return Util.IP + "-" + Util.getProcessID() + "-"
				+ sequenceNo.incrementAndGet();
	}

	private void startCaptainCandidate() {
		if (!isCaptain()) {
			return;
		}
		// An alive captain that accepts needRunAgain() will just run another pass. If it refuses,
		// it is exiting, so the reference is dropped and a fresh thread starts.
		Captain captain = getStartedCaptainThread();
		if (!Thread.State.TERMINATED.equals(captain.getState())
				&& !captain.needRunAgain()) {
			this.atomicCaptain.compareAndSet(captain, null);
			captain = getStartedCaptainThread();
			logger.info("Captain {} of boat {} is exiting, restart a new one",
					this.ID, this.boatName);
		}
		// The compareAndSet lets only one caller replace a finished thread when several watchers
		// run this together.
		if (Thread.State.TERMINATED.equals(captain.getState())
				&& this.atomicCaptain.compareAndSet(captain, null)) {
			captain = getStartedCaptainThread();
			logger.info(
					"Captain {} of boat {} is terminated, restart a new one",
					this.ID, this.boatName);
		}
	}

	private Captain getStartedCaptainThread() {
		Captain captain = this.atomicCaptain.get();
		if (captain == null) {
			captain = new Captain(boat, this);
			captain.setDaemon(true); // use a daemon thread
			captain.setName("TT4Captain-" + ID);
			// Only the caller that installs the new thread starts it. A loser uses the installed
			// one instead, so each pirate has at most one captain in the reference.
			if (this.atomicCaptain.compareAndSet(null, captain)) {
				if (Thread.State.NEW.equals(captain.getState())) {
					try {
						captain.start();
					} catch (IllegalThreadStateException ignored) {
					}
				}
			} else {
				captain = this.atomicCaptain.get();
			}
		}
		return captain;
	}

	private boolean isLive() throws Exception {
		return zk.exists(BoatUtil.getPirateAddress(this.boatName, this.ID));
	}

	private void watchBoat() throws Exception {
		zk.watchData(BoatUtil.getBoatAddress(boatName), boatWatcher);
		logger.info("{} of boat {} add boat watch success", this.ID,
				this.boatName);
	}

	private void watchDeck() throws Exception {
		zk.watchChildren(BoatUtil.getBoatDeckAddress(boatName), deckWatcher);
		logger.info("{} of boat {} add deck watch success", this.ID,
				this.boatName);
	}

	private String watchPirate() throws Exception {
		String result = zk.watchData(
				BoatUtil.getPirateAddress(this.boatName, this.ID),
				this.pirateWatcher);
		logger.info("{} of boat {} add deck pirate success", this.ID,
				this.boatName);
		return result;
	}

	private void watchPiratesStopped() throws Exception {
		// add watch pirate stoped
		zk.watchChildren(BoatUtil.getPiratesStoppedAddress(this.boatName),
				this.piratesStoppedWatcher);
		logger.info("{} of boat {} add stopped watch success", this.ID,
				this.boatName);

	}

	/**
	 * 监听/substatus/{boat}，当其中的数据发生改变的时候，就根据状态启动或停止该pirate
	 */
	private class BoatWatcher implements Watcher {
		@Override
		public void process(WatchedEvent event) {
			for (;;) {
				try {
					// 只要自己还存在，就watch对应该的boat,如果自己不存在了，就取消对boat的watch
					if (!isLive()) {
						// The deck node is gone, so this watcher stops without re-registering.
						stop();
						logger.info(
								"{} of boat {} is not live, now to stop BoatWatcher",
								ID, boatName);
						return;
					}
					{
						String status = zk.getData(BoatUtil
								.getBoatAddress(boatName));
						// stop the boat.
						if (BoatUtil.STOP.equals(status)) {
							logger.info("{} found the boat {} stopped", ID,
									boatName);
							// After stopping, this pirate may be captain, and the captain must
							// check whether all pirates have now stopped.
							stop();
							startCaptainCandidate();
						}
						// start the boat.
						if (BoatUtil.START.equals(status)) {
							logger.info("{} found the boat {} started", ID,
									boatName);
							start();
						}
						// The watch is registered again after each event is handled. On any
						// exception the loop sleeps one second and retries everything, including
						// the liveness check.
						watchBoat();
					}
					break;
				} catch (Exception e) {
					logger.error("{} of boat {} watchBoat failed {}", new Object[] {
                            ID, boatName, e });
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						return;
					}
				}
			}
		}
	}

	/**
	 * 监听/substatus/${name}/deck,如果该路径发生变化，就会执行boat.stop()
	 */
	private class DeckWatcher implements Watcher {
		@Override
		public void process(WatchedEvent event) {
			for (;;) {
				try {
					if (!isLive()) {
						logger.info(
								"{} of boat {} is not live, now to stop DeckWatcher",
								ID, boatName);
						return;
					}
					logger.info("boat {} deck changed, stop boat", boatName);
					// Any deck membership change sets the boat to "stop", so tasks are reassigned
					// for the new set of pirates.
					boat.stop();
					watchDeck();
					break;
				} catch (Exception e) {
					logger.error("{} of boat {} watchDeck failed {}", new Object[] {
                            ID, boatName, e });
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						return;
					}
				}
			}
		}
	}

	private class PirateWatcher implements Watcher {
		@Override
		public void process(WatchedEvent event) {
			for (;;) {
				try {
					{
						String curContent = null;
						try {
							// Re-registers first and reads the current data. If the node is gone,
							// watching ends.
							curContent = watchPirate();
						} catch (KeeperException.NoNodeException e) {
							return;
						}
						// The stream is closed only when the data really differs from the last
						// seen content. Other event types just refresh the baseline.
						if (Watcher.Event.EventType.NodeDataChanged.equals(event.getType())
								&& !curContent
										.equals(PirateImpl.this.lastPirateContent)) {
							logger.info("{} of boat {} task changed from {} to {}, closeStream", new Object[] {
                                    ID, boatName, PirateImpl.this.lastPirateContent, curContent });
							input.closeStream();
						}

						PirateImpl.this.lastPirateContent = curContent;
					}
					break;
				} catch (Exception e) {
					logger.error("{} of boat {} watchPirate failed {}", new Object[] {
                            ID, boatName, e });
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						return;
					}
				}
			}
		}
	}

	private class PiratesStoppedWatcher implements Watcher {
		@Override
		public void process(WatchedEvent event) {
			for (;;) {
				try {
					if (!isLive()) {
						logger.info(
								"{} of boat {} is not live, now to stop PiratesStoppedWatcher",
								ID, boatName);
						return;
					}

					logger.info("pirate stopped of boat {} changed {}",
							boatName, event.getType());
					// Only child changes wake the captain. Every other event type just
					// re-registers the watch.
					if (Watcher.Event.EventType.NodeChildrenChanged.equals(event.getType())) {
						startCaptainCandidate();
					}
					watchPiratesStopped();
					break;
				} catch (Exception e) {
					logger.error("{} of boat {} watchPirate failed {}", new Object[] {
                            ID, boatName, e });
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						return;
					}
				}
			}
		}
	}
}
