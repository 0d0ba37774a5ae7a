/*
 * Wraps one process-wide Curator ZooKeeper client, built and started when the enum constant is
 * first initialized, using the configured address and session timeout. Node creation, reads,
 * watches, updates, deletes and existence checks each hold the read side of a fair read-write lock
 * around their client calls, so they can run concurrently with one another. A connection-state
 * listener bumps a counter on every non-connected state, and getZkVersion exposes it. Data read
 * back is decoded as UTF-8 strings.
 */
package com.alibaba.tt.zk;

import com.alibaba.tt.util.Config;

import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nullable;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.curator.utils.EnsurePath;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.data.Stat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ZookeeperWrapper {
    INSTANCE;
    /**
     * ZooKeeper treats version -1 as matching any node version, so a write made with it skips the
     * optimistic version check.
     */
    public static final int ANY_VERSION = -1;

    private static final Logger logger = LoggerFactory.getLogger(ZookeeperWrapper.class);
    private static final Charset utf8Charset = Charset.forName("UTF8");

    private final CuratorFramework zk;  // zk client
    private final AtomicLong zkVersion = new AtomicLong(); // 记录zookeeper的版本,连接不正常时递增
    private final ReadWriteLock zkRWLock = new ReentrantReadWriteLock(true); // 读写锁,zk操作使用读锁,允许并发读.

    /**
     * Runs once, when the enum constant is first initialized; a non-numeric session timeout makes
     * Integer.parseInt throw at that point.
     */
    ZookeeperWrapper() {
        String zkAddr = Config.get("zookeeper_address");  // zk地址
        // Retries failed operations up to 3 times with exponential backoff starting at 1000 ms;
        // the session timeout defaults to 600000 ms, ten minutes.
        this.zk = CuratorFrameworkFactory
                .builder()
                .connectString(zkAddr)
                .retryPolicy(new ExponentialBackoffRetry(1000, 3)) // 重试策略
                .sessionTimeoutMs(Integer.parseInt(Config.getWithDefault("zookeeper_session_timeout", "600000"))
                ).build();
        //增加监听,关注zk集群状态,在zk不可用,或者suspended,lost等状况下,会导致客户端不对.
        zk.getConnectionStateListenable().addListener(new ConnectionStateListener() {
            @Override
            public void stateChanged(CuratorFramework client, ConnectionState newState) {
                logger.warn("zk state changed: {}", newState);
                // SUSPENDED and LOST count as not connected, so one outage can raise the counter
                // more than once.
                if (!newState.isConnected()) {
                    zkVersion.incrementAndGet(); //zk状态不正常,则增加自己的内部version信息.
                }
            }
        });
        zk.start(); //启动客户端.
    }

    /**
     * A caller that stored an earlier value and now reads a larger one knows the connection left
     * the connected state at least once in between.
     */
    public long getZkVersion() {
        return zkVersion.get();
    }


    public String createPersistentNode(String path, byte[] data) throws Exception {
        return createPath(path, data, CreateMode.PERSISTENT);
    }

    public String createEphemeralNode(String path, byte[] data) throws Exception {
        return createPath(path, data, CreateMode.EPHEMERAL);
    }

    public String createSequentialEphemeralNode(String path, byte[] data) throws Exception {
        return createPath(path, data, CreateMode.EPHEMERAL_SEQUENTIAL);
    }

    @Nullable
    public String getData(String path) throws Exception {
        return getData(path, null);
    }

    @Nullable
    public String getData(String path, Stat stat) throws Exception {
        Lock readLock = this.zkRWLock.readLock();
        // The lock is taken before the try block: if the thread is interrupted while waiting,
        // InterruptedException is thrown without the lock held, and the finally block that unlocks
        // is never reached.
        readLock.lockInterruptibly();
        try {
            byte[] data = zk.getData().storingStatIn(stat).forPath(path);
            if (data != null) { // exception may be thrown if nothing created.
                return new String(data, utf8Charset);
            }
            return null;
        } finally {
            readLock.unlock();
        }

    }

    public void watchChildren(String path, Watcher watch) throws Exception {
        Lock readLock = this.zkRWLock.readLock();
        readLock.lockInterruptibly();
        try {
            zk.getChildren().usingWatcher(watch).forPath(path);
        } finally {
            readLock.unlock();
        }
    }

    public String watchData(String path, Watcher watch) throws Exception {
        Lock readLock = this.zkRWLock.readLock();
        readLock.lockInterruptibly();
        try {
            byte[] data = zk.getData().usingWatcher(watch).forPath(path);
            return new String(data, utf8Charset);
        } finally {
            readLock.unlock();
        }

    }


    public List<String> listChildren(String path) throws Exception {
        Lock readLock = this.zkRWLock.readLock();
        readLock.lockInterruptibly();
        try {
            return zk.getChildren().forPath(path);
        } finally {
            readLock.unlock();
        }
    }

    public Stat setData(String path, byte[] data) throws Exception {
        return setData(path, data, ANY_VERSION);
    }

    /**
     * With a specific version, ZooKeeper rejects the write if the node's current version differs,
     * which lets callers do compare-and-set updates.
     */
    public Stat setData(String path, byte[] data, int version) throws Exception {
        Lock readLock = this.zkRWLock.readLock();
        readLock.lockInterruptibly();
        try {
            return zk.setData().withVersion(version).forPath(path, data);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 当path不存在时,抛异常
     *
     * @param path
     * @throws Exception
     */
    public void delete(String path) throws Exception {
        Lock readLock = this.zkRWLock.readLock();
        readLock.lockInterruptibly();
        try {
            zk.delete().forPath(path);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 先确保父路径存在,再创建节点
     *
     * @param path
     * @param data
     * @param createMode
     * @return 创建的节点路径
     * @throws Exception
     */
    private String createPath(String path, byte[] data, CreateMode createMode) throws Exception {
        Lock readLock = this.zkRWLock.readLock();
        readLock.lockInterruptibly();
        try {
            // 确保父路径存在; a node right under the root has "/" as its parent.
            EnsurePath ensurePath = this.zk.newNamespaceAwareEnsurePath(path.substring(0, Math.max(path.lastIndexOf('/'), 1)));
            // The parent is everything before the last '/': for "/a/b" lastIndexOf gives 2, so the
            // parent is "/a"; for "/a" it gives 0, which Math.max raises to 1, so the parent is
            // "/".
            ensurePath.ensure(this.zk.getZookeeperClient());
            // The returned path is the one the server created; for EPHEMERAL_SEQUENTIAL it carries
            // the appended sequence number, so it differs from the path passed in.
            return this.zk.create().withMode(createMode).forPath(path, data);
        } finally {
            readLock.unlock();
        }
    }

    public boolean exists(String path) throws Exception {
        // Relies on getStat returning null for a missing node, so absence gives false rather than
        // an exception.
        return getStat(path) != null;
    }

    public Stat getStat(String path) throws Exception {
        Lock readLock = this.zkRWLock.readLock();
        readLock.lockInterruptibly();
        try {
            // Curator's checkExists returns null, not an exception, when the node does not exist.
            return zk.checkExists().forPath(path);
        } finally {
            readLock.unlock();
        }
    }

}
