/*
 * Coordinates one boat from the side of the pirate whose deck ID sorts first. Each pass of
 * process() does nothing unless the boat node says "start", or says "stop" and every deck pirate
 * has a matching stopped entry. It then splits the seat numbers into contiguous ranges, writes
 * each range into that pirate's JSON node, and sets the boat to "start" guarded by the version it
 * read. The needRun counter, shared with the owning pirate through needRunAgain(), decides whether
 * run() loops again or exits.
 */
package com.alibaba.tt.pirate.impl;

import com.alibaba.tt.pirate.Boat;
import com.alibaba.tt.pirate.Pirate;
import com.alibaba.tt.util.Util;
import com.alibaba.tt.zk.ZookeeperWrapper;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.data.Stat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Captain,steer boat
 */
public class Captain extends Thread {
    private static final Logger           logger     = LoggerFactory.getLogger(Captain.class);
    private static final ZookeeperWrapper zk         = ZookeeperWrapper.INSTANCE;

    /**
     * boat the captain steers
     */
    protected final Boat                  boat;
    /**
     * pirate who is captain
     */
    protected final Pirate                pirate;
    /**
     * boat which pirate belongs
     */
    protected final String                boatName;
    /**
     * captain pirate id
     */
    protected final String                pirateID;

    /**
     * {@link #needRunAgain()}
     */
    private final AtomicInteger           needRun    = new AtomicInteger(1);

    public Captain(Boat boat, Pirate pirate) {
        super();
        this.boat = boat;
        this.boatName = boat.getName();
        this.pirate = pirate;
        this.pirateID = pirate.getID();
    }

    /**
     * asks this captain to process once more<br>
     * returns false if the captain has already decided to exit its loop<br>
     */
    public boolean needRunAgain() {
        // Gives false only when the counter was 0, the value run() stores just before it returns.
        // Any other value, such as 1 while process() is running, is raised, so run()'s
        // compareAndSet fails and one more pass follows.
        return needRun.getAndIncrement() != 0;
    }

    public void run() {
        while (true) {
            // Read before process() so that any needRunAgain() call made during the pass changes
            // the counter and is detected below.
            int oldNeedRun = needRun.get();
            try {
                process();
                if (needRun.compareAndSet(oldNeedRun, 0)) {
                    logger.info("Captain {} of boat {} exits loop", pirateID, boatName);
                    /**
                     * we just exit normally
                     */
                    return;
                } else {
                    logger.info("Captain {} of boat {} need to process again", pirateID, boatName);
                }
            } catch (Exception e) {
                // A version clash from a pirate node write or from boat.start() restarts the pass
                // at once, with no sleep, reading fresh state.
                if (e instanceof KeeperException.BadVersionException) {
                    // 当某个captain还没来得及start，这时一个新的pirate进来了，会导致
                    // 版本变化，这时将抛出
                    // BadVersionException，所以这里直接重试即可；
                    logger.info("Captain {} start boat {} failed for bad version, retrying",
                                    pirateID, boatName);
                    continue;
                } else if (e instanceof InterruptedException) {
                    logger.info("Captain {} of boat {} interrupted", pirateID, boatName);
                } else {
                    logger.error("Captain " + pirateID + " of boat " + boatName + " failed:", e);
                }
                // Other failures wait one second before the next pass. An interrupt during this
                // wait ends the thread for good.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }
    }

    protected void process() throws Exception {
        logger.info("Captain {} of boat {} is processing", pirateID, boatName);
        {
            // A pirate that is no longer first in order returns normally. run() then exits unless
            // a rerun was requested meanwhile.
            String curCaptain = this.boat.getCaptain();
            if (!pirateID.equals(curCaptain)) {
                logger.info(
                                "Current captain of boat {} is {}, pirate {} is no longer a captain",
                                new Object[] { this.boatName, curCaptain, this.pirateID });
                return;
            }
        }

        // Keeps the boat node's version from this read so that the start at the end fails if the
        // status changed in between.
        Stat oldStat = new Stat();
        {// 获取boat状态，是否处于stop状态
         // 这个在setData里面就会变，会走BoatWatcher，不用设置watch
            String boatData = zk.getData(BoatUtil.getBoatAddress(boatName), oldStat);
            boolean boatStopped = BoatUtil.STOP.equals(boatData);

            List<String> pirates = this.boat.listPirate();
            if (boatStopped) {
                List<String> stoppedPirates = zk.listChildren(BoatUtil
                                .getPiratesStoppedAddress(boatName));
                // An empty symmetric difference means both sets are equal. Deck {p1,p2} with
                // stopped {p1} gives size 1, so the pass ends and waits for a later stopped change
                // to trigger another one.
                boolean isAllPirateStopped = Sets
                                .symmetricDifference(Sets.newHashSet(pirates),
                                                     Sets.newHashSet(stoppedPirates)).size() == 0;
                if (!isAllPirateStopped) {
                    return;
                }
            }

            int piratenum = pirates.size();
            if (0 == piratenum) {
                // no pirate on the boat.
                return;
            }

            // Example: 10 seats and 3 pirates give average 3 and remainder 1. In sorted order the
            // pirates get "0,1,2,3", "4,5,6" and "7,8,9", because k keeps counting across pirates.
            int average = this.boat.getNumberOfSeats() / piratenum;
            int remainder = this.boat.getNumberOfSeats() % piratenum;
            int seats = 0;
            int k = 0;
            for (String pirate : pirates) {
                StringBuilder buffer = new StringBuilder();
                seats = average;

                if (remainder > 0) {
                    seats++;
                    remainder--;
                }
                for (int j = 0; j < seats; j++) {
                    if (buffer.length() == 0) {
                        buffer.append(k++);
                    } else {
                        buffer.append(",").append(k++);
                    }
                }

                {
                    Stat stat = new Stat();
                    String data = zk.getData(BoatUtil.getPirateAddress(boatName, pirate), stat);
                    PirateBean pb = Util.gson.fromJson(data, PirateBean.class);
                    pb.setTask(buffer.toString());
                    // The write is guarded by the version just read, so a concurrent change to
                    // that pirate node raises BadVersionException and the whole pass repeats.
                    zk.setData(BoatUtil.getPirateAddress(boatName, pirate), Util.gson.toJson(pb)
                                    .getBytes(), stat.getVersion());
                }// end of set task
            }// end of boat pirates set task
             // set boat stats of version
            logger.info("Captain {} try to start boat {}", pirateID, boatName);
            // Fails with BadVersionException if the boat data changed since oldStat was read, for
            // example by a DeckWatcher setting "stop" after a deck change.
            boat.start(oldStat.getVersion());
            logger.info("Captain {} allocate task success,now to start boat {}", pirateID, boatName);
        }// end of search boat
    }
}
