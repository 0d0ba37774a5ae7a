/*
 * Maps partition IDs to broker addresses and picks brokers by partition, by round robin or at
 * random, and separately keeps the list of subscribed partitions. The lookup state is a Mapping
 * snapshot in a volatile field: change builds a new snapshot under the object lock with copied
 * arrays and publishes it with one write, so readers never lock and never see a half-done update.
 * Partition -1 is handled on its own as the transit partition, and -32768 in a slot marks a
 * partition with no broker yet.
 */
package com.alibaba.tt.client.impl;

import com.taobao.timetunnel.thrift.common.Partition;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 管理TimeTunnel分区到Broker的映射关系,并提供按照不同分区和Broker的组合负载均衡选择 避免直接对外暴露的通知操作实现.针对分区变化只提供变化的点来通知.
 *
 */
public class ClientPartitionBrokerMapping {
    // mapping is exposed to multi-thread context.
    private transient volatile Mapping mapping;

    /**
     * Total partition count; valid IDs are BASE..TOP, which is 0..max-1.
     */
    private int max;
    private short BASE = 0;
    private short TOP = 0;
    /**
     * Stays null until changePartitions gets a non-empty list.
     */
    private volatile short[] partitions;

    public ClientPartitionBrokerMapping() {
        this(1);
    }

    /**
     * The limit of 32768 keeps TOP = max - 1 within a short. For example, max 4 gives TOP 3, four
     * slots set to -32768 and no brokers.
     */
    public ClientPartitionBrokerMapping(int max) {
        if (max < 1) {
            throw new IllegalArgumentException("the partition number must be "
                    + "greater than 0");
        } else if (max > 32768) {
            throw new IllegalArgumentException(max + " is larger than the "
                    + "max partition number " + 32768);
        }
        this.max = max;
        BASE = 0;
        TOP = (short) (max - 1);
        short[] partitionArray = new short[max];
        for (int i = 0; i < partitionArray.length; i++) {
            // marks the partition as not yet mapped to any broker
            partitionArray[i] = -32768;
        }
        this.mapping = new Mapping(partitionArray, new String[0]);
    }

    public int getPartitionNum() {
        return max;
    }

    /**
     * @param partition input partition
     * @return broker
     * @throws InvalidPartitionBrokerMappingException exception
     */
    public String getBroker(short partition) throws InvalidPartitionBrokerMappingException {
        return mapping.getBroker(partition);
    }

    /**
     * @return partition
     * @throws InvalidPartitionBrokerMappingException exception
     */
    public String getNextBroker() throws InvalidPartitionBrokerMappingException {
        return mapping.getNextBroker();
    }

    public String getRandomBroker() {
        return mapping.randomBroker();
    }

    /**
     * @param index index
     * @return get partition
     */
    public short getPartition(int index) {
        // Only checks the index; the list must have been set, as getSubPartitionsLen reports to
        // callers.
        if (index < 0 || index >= partitions.length) {
            throw new IllegalArgumentException("the partition index must be "
                    + "greater than 0, less than " + partitions.length + ", but " + index);
        }
        return partitions[index];
    }

    public int getSubPartitionsLen() {
        if (partitions == null) {
            // Returns a negative value for a missing list, so callers that check len <= 0 treat it
            // as empty.
            return -2;
        } else {
            return partitions.length;
        }
    }

    /**
     * broker topic(id) map
     *
     */
    class Mapping {
        String[] brokers;
        /**
         * Each slot holds an index into brokers, or a negative value when the partition has no
         * broker.
         */
        short[] partitions;

        // broker index used for the transit partition (-1), -32768 if unset
        short transPartition = -32768;

        /**
         * Starts at -1 so the first call picks brokers[0]; with 3 brokers the order is 0, 1, 2, 0,
         * and so on.
         */
        AtomicLong brokerCounter = new AtomicLong(-1);

        Mapping(short[] partitions, String[] brokers) {
            this.brokers = brokers;
            this.partitions = partitions;
        }

        public String[] getAllBrokers() {
            return this.brokers;
        }

        // similar to a round-robin way
        public String getNextBroker() throws InvalidPartitionBrokerMappingException {
            if (brokers == null || brokers.length == 0) {
                throw new InvalidPartitionBrokerMappingException(
                        "All partitions to Broker mapping is empty.");
            }

            int len = brokers.length;
            int index = (int) (brokerCounter.incrementAndGet() % len);
            return brokers[index];
        }

        public String getBroker(short partition)
                throws InvalidPartitionBrokerMappingException {
            if (brokers == null || brokers.length == 0) {
                throw new InvalidPartitionBrokerMappingException(
                        "All partitions to Broker mapping is empty.");
            }

            // Partition -1 is the transit partition and uses the broker stored in transPartition;
            // a negative entry means it is unmapped, as for the other partitions below.
            if (partition == -1) {
                if (transPartition < 0) {
                    throw new InvalidPartitionBrokerMappingException(
                            "Requested transit partition's Broker mapping is empty.");
                }
                return brokers[transPartition];
            }

            // Only the upper bound is checked here; an ID past the end throws
            // IllegalArgumentException rather than the mapping exception.
            if (partition >= partitions.length) {
                throw new IllegalArgumentException(
                        "Requested partition: " + partition + " is "
                                + "out of bound [0.." + (partitions.length - 1) + "]");
            }

            // Covers both the initial -32768 and the -1 that change stores for a null broker.
            if (partitions[partition] < 0) {
                throw new InvalidPartitionBrokerMappingException(
                        "Requested partition " + partition + "'s Broker mapping is " + "empty.");
            }

            return brokers[partitions[partition]];
        }

        public String randomBroker() {
            // Needs at least one broker, since Random.nextInt throws for a bound of 0.
            return brokers[rand.nextInt(brokers.length)];
        }

    }

    /**
     * Shared by every Mapping snapshot for random broker picks.
     */
    private Random rand = new Random();

    /**
     * 修改一个分区到broker的映射.采用了copy on write的写语义.
     *
     * @param changedPartitions input partition
     * @param newBroker newBroker
     */
    public synchronized void change(short[] changedPartitions, String newBroker) {
        // When the broker is found, i ends at its index; when it is not, i ends equal to the old
        // array length, which is where the appended broker goes: brokers A and B with new broker C
        // give i = 2.
        short i = 0;
        Mapping newMapping = new Mapping(mapping.partitions,
                mapping.brokers);
        // Keeps the transit partition's broker unless the changed list contains -1.
        newMapping.transPartition = mapping.transPartition;
        if (newBroker != null) {
            boolean exists = false;
            for (String b : mapping.brokers) {
                if (newBroker.equals(b)) {
                    exists = true;
                    break;
                }
                i++;
            }

            if (!exists) {
                newMapping.brokers = Arrays.copyOf(mapping.brokers,
                        mapping.brokers.length + 1);
                newMapping.brokers[newMapping.brokers.length - 1] = newBroker;
            }

        } else {
            // populate BROKER_NONE.
            i = -1;
        }

        // The partition array is copied before writing, so readers holding the old snapshot see no
        // change.
        newMapping.partitions = Arrays.copyOf(mapping.partitions,
                mapping.partitions.length);
        for (short p : changedPartitions) {
            // -1 denotes the transit partition
            if (p == -1) {
                newMapping.transPartition = i;
                continue;
            }

            // A bad ID throws before the snapshot is published, so the whole call leaves the
            // mapping unchanged.
            if (p < BASE || p > TOP) {
                throw new IllegalArgumentException(p + " is out of partition id " + "range: (" +
                        BASE + "," + TOP + ")");
            }
            newMapping.partitions[p] = i;
        }

        // One volatile write publishes brokers, slots and transit broker together.
        mapping = newMapping;
    }

    /**
     * 刷新订阅分区集合
     *
     * @param partitionList input partition list
     */
    public synchronized void changePartitions(final List<Partition> partitionList) {
        // A null or empty list keeps the current subscribed partitions.
        if (partitionList != null && partitionList.size() > 0) {
            short[] newPartitions = new short[partitionList.size()];
            for (int i = 0; i < newPartitions.length; i++) {
                newPartitions[i] = partitionList.get(i).getPid();
            }
            partitions = newPartitions;
        }
    }

}
