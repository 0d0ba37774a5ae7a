package com.taobao.timetunnel.client.impl;

import java.util.Arrays;
import java.util.Random;

/**
 * Contains partitions to broker mapping.
 * 
 **/
public class ClientPartitionBrokerMapping {

    /**
     * Replaced as a whole by change(), so readers see either the old or the new mapping.
     */
    private transient volatile Mapping mapping;

    private int max;
    private short BASE = 0;
    private short TOP = 0;

    /**
     * Constructs new mapping instance. Instance will contain one Partition,
     * partitionFrom=0&partitionTo=0
     */
    public ClientPartitionBrokerMapping() {
        this(1);
    }

    /**
     * Constructs new mapping instance with the given number of partitions,
     * partitionFrom=0&partitionTo=max-1
     * 
     * @param max
     *            max amount of partitions.
     */
    public ClientPartitionBrokerMapping(int max) {
        if (max < 1)
            throw new IllegalArgumentException("the partition number must be greater than 0");

        // Partition ids are shorts, so 32768 partitions (ids 0..32767) is the limit.
        if (max > 32 * 1024)
            throw new IllegalArgumentException(max
                    + " is larger than the max partition number 32768");
        this.max = max;
        BASE = 0;
        TOP = (short) (max - 1);
        // Every partition starts at broker index 0, but the broker list is empty, so lookups throw
        // until a broker is added.
        mapping = new Mapping(new short[max], new String[0]);
    }
    
    public int getPartitionNum() {
        return this.max;
    }
    /**
     * Finds Broker of the partition.
     * 
     * @param partition
     *            number of the partition.
     * @return Broker ID
     * @throws InvalidPartitionBrokerMappingException
     *             if the mapping is empty.
     * @throws IllegalArgumentException
     *             if partition id is out of allowed range.
     */
    public String getBroker(short partition) {
        return mapping.getBroker(partition);
    }

    /**
     * @return all the brokers in the mapping
     */
    public String[] getAllBrokers() {
        return mapping.getAllBrokers();
    }

    public String getRandomBroker() {
        return mapping.randomBroker();
    }

    public String getHeadBroker() {
        return mapping.getBroker((short) 0);
    }

    /**
     * Basically this method moves some partitions to some other broker.
     * 
     * @param changedPartitions
     *            that should be changed
     * @param newBroker
     *            broker for that partitions. if brokerID already exists in map,
     *            just add partitions to it, else add this brokerID to Map and
     *            set partitions to it
     */
    public synchronized void change(short[] changedPartitions, String newBroker) {

        short i = 0;
        // Starts sharing the current arrays. Both are copied before any write, so readers holding
        // the old mapping are unaffected.
        Mapping newMapping = new Mapping(mapping.partitions, mapping.brokers);
        newMapping.transPartition = mapping.transPartition;
        if (newBroker != null) {
            boolean exists = false;
            for (String b : mapping.brokers) {
                if (newBroker.equals(b)) {
                    exists = true;
                    break;
                }
                // After a full scan without a match, i equals the old length, which is the index
                // the new broker is appended at.
                i++;
            }
            if (!exists) {
                newMapping.brokers = Arrays.copyOf(mapping.brokers, mapping.brokers.length + 1);
                newMapping.brokers[newMapping.brokers.length - 1] = newBroker;
            }
        } else {
            // A null broker stores index -1 for the given partitions.
            i = -1;
        }
        newMapping.partitions = Arrays.copyOf(mapping.partitions, mapping.partitions.length);
        for (short p : changedPartitions) {
            // Partition -1 sets the broker used for lookups of partition -1.
            if (p == -1) {
                newMapping.transPartition = i;
            } else {
                // Throwing here leaves the published mapping unchanged, since only the copy was
                // modified.
                if (p < BASE || p > TOP) {
                    throw new IllegalArgumentException(p + " is out of partition id range: ("
                            + BASE + "," + TOP + ")");
                }
                newMapping.partitions[p] = i;
            }
        }
        mapping = newMapping;
    }

    private Random rand = new Random();

    class Mapping {
        String[] brokers; // array of brokers
        short[] partitions; // sparse array of brokers ids(indexes in brokers
                            // array)
        short transPartition; // broker id for -1 partition

        Mapping(short[] partitions, String[] brokers) {
            this.brokers = brokers;
            this.partitions = partitions;
        }

        public String[] getAllBrokers() {
            return brokers;
        }

        public String getBroker(short partition) {
            if (brokers == null || brokers.length == 0)
                throw new InvalidPartitionBrokerMappingException("Partition to Broker mapping is empty.");
            // transPartition is 0 until set, so -1 maps to the first broker by default. A negative
            // index, stored by change with a null broker, means the partition has no broker.
            if (partition == -1) {
                if (transPartition < 0)
                    throw new InvalidPartitionBrokerMappingException("Requested transit partition's Broker mapping is empty.");
                return brokers[transPartition];
            }
            if (partition < partitions.length && partition >= 0) {
                if (partitions[partition] < 0)
                    throw new InvalidPartitionBrokerMappingException("Requested partition " + partition + "'s Broker mapping is empty.");
                return brokers[partitions[partition]];
            } else {
                throw new IllegalArgumentException("Requested partition: " + partition
                        + " is out of bound [0.." + (partitions.length - 1) + "]");
            }
        }

        public String randomBroker() {
            // Picks a random partition, so a broker's chance is proportional to how many
            // partitions it holds: 3 of 4 partitions means 75%.
            return getBroker((short) rand.nextInt(partitions.length));
        }
    }
}
