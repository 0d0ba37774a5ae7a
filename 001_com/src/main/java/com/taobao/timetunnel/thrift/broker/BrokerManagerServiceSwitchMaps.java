/*
 * Builds, once when the class is first initialised, one int table for each args and result struct
 * of BrokerManagerService. Each table is indexed by the ordinal of that struct's _Fields enum
 * constants. It holds a small case number per constant, counted from 1 within that table, and 0
 * for every constant it does not name. Reading table[field.ordinal()] gives a number that stays
 * the same even if the enum's constants are reordered. Each write is wrapped separately, so a
 * constant missing from the loaded enum only leaves its own slot at 0.
 */
package com.taobao.timetunnel.thrift.broker;

/**
 * Maps the Thrift field enums of each BrokerManagerService call to switch case numbers.
 * A field missing at runtime is skipped.
 */
class BrokerManagerServiceSwitchMaps {
    /**
     * Every table here is final and is assigned exactly once in the static block below, so the
     * arrays are fully filled before any other code can read them. Numbers are positions within
     * one table, not a fixed meaning per field name, so the same constant name can map to
     * different numbers in different tables.
     */
    static final int[] checkStatusResultFields;
    static final int[] checkStatusArgsFields;
    static final int[] getMinRowKeyResultFields;
    static final int[] getMinRowKeyArgsFields;
    static final int[] getMaxRowKeyResultFields;
    static final int[] getMaxRowKeyArgsFields;
    static final int[] getOffsetByTimeResultFields;
    static final int[] getOffsetByTimeArgsFields;
    static final int[] setOffsetResultFields;
    static final int[] setOffsetArgsFields;
    static final int[] closeSubscriberResultFields;
    static final int[] closeSubscriberArgsFields;
    static final int[] openSubscriberResultFields;
    static final int[] openSubscriberArgsFields;
    static final int[] closePublisherResultFields;
    static final int[] closePublisherArgsFields;
    static final int[] openPublisherResultFields;
    static final int[] openPublisherArgsFields;
    static final int[] unregisterSubscriberResultFields;
    static final int[] unregisterSubscriberArgsFields;
    static final int[] registerSubscriberResultFields;
    static final int[] registerSubscriberArgsFields;
    static final int[] unregisterChannelResultFields;
    static final int[] unregisterChannelArgsFields;
    static final int[] registerChannelResultFields;
    static final int[] registerChannelArgsFields;

    static {
        // The array is sized from values().length before any write, so every ordinal of this enum
        // is a valid index. The allocation sits outside the try blocks so the final field is
        // always assigned even if every lookup below fails. Example: with three constants TOPIC,
        // PARTITIONS and CONFIGURATION, the array has length 3 and ends up holding 1, 2 and 3 at
        // their ordinals.
        registerChannelArgsFields = new int[BrokerManagerService.registerChannel_args._Fields.values().length];
        try {
           // NoSuchFieldError is thrown when the enum class loaded at runtime has no constant with
           // this name. Catching it per write leaves this one slot at Java's default 0 and lets
           // the remaining entries still be filled.
           registerChannelArgsFields[BrokerManagerService.registerChannel_args._Fields.TOPIC.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        // A separate try per constant matters here: if TOPIC were missing, PARTITIONS would still
        // get 2 rather than being skipped with it.
        try {
           registerChannelArgsFields[BrokerManagerService.registerChannel_args._Fields.PARTITIONS.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }

        try {
           registerChannelArgsFields[BrokerManagerService.registerChannel_args._Fields.CONFIGURATION.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }

        // Result structs with a single constant F map it to 1, so the table's length is the size
        // of that enum and only F's slot is non-zero.
        registerChannelResultFields = new int[BrokerManagerService.registerChannel_result._Fields.values().length];
        try {
            registerChannelResultFields[BrokerManagerService.registerChannel_result._Fields.F.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        // Channel unregistration takes no configuration, so this table gets only two numbers, 1
        // for TOPIC and 2 for PARTITIONS.
        unregisterChannelArgsFields = new int[BrokerManagerService.unregisterChannel_args._Fields.values().length];
        try {
            unregisterChannelArgsFields[BrokerManagerService.unregisterChannel_args._Fields.TOPIC.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        try {
            unregisterChannelArgsFields[BrokerManagerService.unregisterChannel_args._Fields.PARTITIONS.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }

        unregisterChannelResultFields = new int[BrokerManagerService.unregisterChannel_result._Fields.values().length];
        try {
            unregisterChannelResultFields[BrokerManagerService.unregisterChannel_result._Fields.F.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        // Subscriber registration uses the constant SUBID, and numbers it 2 between TOPIC at 1 and
        // CONFIGURATION at 3.
        registerSubscriberArgsFields = new int[BrokerManagerService.registerSubscriber_args._Fields.values().length];
        try {
            registerSubscriberArgsFields[BrokerManagerService.registerSubscriber_args._Fields.TOPIC.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        try {
            registerSubscriberArgsFields[BrokerManagerService.registerSubscriber_args._Fields.SUBID.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }

        try {
            registerSubscriberArgsFields[BrokerManagerService.registerSubscriber_args._Fields.CONFIGURATION.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }

        registerSubscriberResultFields = new int[BrokerManagerService.registerSubscriber_result._Fields.values().length];
        try {
            registerSubscriberResultFields[BrokerManagerService.registerSubscriber_result._Fields.F.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        // Subscriber unregistration uses the same TOPIC and SUBID names as registration but has
        // its own enum, so its ordinals are looked up independently.
        unregisterSubscriberArgsFields = new int[BrokerManagerService.unregisterSubscriber_args._Fields.values().length];
        try {
            unregisterSubscriberArgsFields[BrokerManagerService.unregisterSubscriber_args._Fields.TOPIC.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        try {
            unregisterSubscriberArgsFields[BrokerManagerService.unregisterSubscriber_args._Fields.SUBID.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }

        unregisterSubscriberResultFields = new int[BrokerManagerService.unregisterSubscriber_result._Fields.values().length];
        try {
            unregisterSubscriberResultFields[BrokerManagerService.unregisterSubscriber_result._Fields.F.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        // Opening a publisher takes only TOPIC, so its args table has one non-zero entry, 1.
        openPublisherArgsFields = new int[BrokerManagerService.openPublisher_args._Fields.values().length];
        try {
            openPublisherArgsFields[BrokerManagerService.openPublisher_args._Fields.TOPIC.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        openPublisherResultFields = new int[BrokerManagerService.openPublisher_result._Fields.values().length];
        try {
            openPublisherResultFields[BrokerManagerService.openPublisher_result._Fields.F.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        closePublisherArgsFields = new int[BrokerManagerService.closePublisher_args._Fields.values().length];
        try {
            closePublisherArgsFields[BrokerManagerService.closePublisher_args._Fields.TOPIC.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        closePublisherResultFields = new int[BrokerManagerService.closePublisher_result._Fields.values().length];
        try {
            closePublisherResultFields[BrokerManagerService.closePublisher_result._Fields.F.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        // The subscriber open and close structs use the constant name SUB_ID, so each lookup must
        // use the name its own enum declares.
        openSubscriberArgsFields = new int[BrokerManagerService.openSubscriber_args._Fields.values().length];
        try {
            openSubscriberArgsFields[BrokerManagerService.openSubscriber_args._Fields.TOPIC.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        try {
            // If SUB_ID does not exist at runtime, TOPIC keeps its 1 and this slot stays 0.
            openSubscriberArgsFields[BrokerManagerService.openSubscriber_args._Fields.SUB_ID.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }

        openSubscriberResultFields = new int[BrokerManagerService.openSubscriber_result._Fields.values().length];
        try {
            openSubscriberResultFields[BrokerManagerService.openSubscriber_result._Fields.F.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        closeSubscriberArgsFields = new int[BrokerManagerService.closeSubscriber_args._Fields.values().length];
        try {
            closeSubscriberArgsFields[BrokerManagerService.closeSubscriber_args._Fields.TOPIC.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        try {
            closeSubscriberArgsFields[BrokerManagerService.closeSubscriber_args._Fields.SUB_ID.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }

        closeSubscriberResultFields = new int[BrokerManagerService.closeSubscriber_result._Fields.values().length];
        try {
            closeSubscriberResultFields[BrokerManagerService.closeSubscriber_result._Fields.F.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        // Setting an offset has the longest argument list here, numbered 1 to 4 in the order
        // TOPIC, SUBID, OFFSET and PARTITION.
        setOffsetArgsFields = new int[BrokerManagerService.setOffset_args._Fields.values().length];
        try {
            setOffsetArgsFields[BrokerManagerService.setOffset_args._Fields.TOPIC.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        try {
            setOffsetArgsFields[BrokerManagerService.setOffset_args._Fields.SUBID.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }

        try {
            setOffsetArgsFields[BrokerManagerService.setOffset_args._Fields.OFFSET.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }

        try {
            // PARTITION is numbered 4 here but 3 in the offset-by-time table and 2 in the row-key
            // tables, because each table counts its own constants from 1.
            setOffsetArgsFields[BrokerManagerService.setOffset_args._Fields.PARTITION.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }

        setOffsetResultFields = new int[BrokerManagerService.setOffset_result._Fields.values().length];
        try {
            setOffsetResultFields[BrokerManagerService.setOffset_result._Fields.F.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        // The offset-by-time lookup is keyed by TOPIC, TIME and PARTITION, numbered 1 to 3 in that
        // order.
        getOffsetByTimeArgsFields = new int[BrokerManagerService.getOffsetByTime_args._Fields.values().length];
        try {
            getOffsetByTimeArgsFields[BrokerManagerService.getOffsetByTime_args._Fields.TOPIC.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        try {
            getOffsetByTimeArgsFields[BrokerManagerService.getOffsetByTime_args._Fields.TIME.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }

        try {
            getOffsetByTimeArgsFields[BrokerManagerService.getOffsetByTime_args._Fields.PARTITION.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }

        // Results that carry a return value list SUCCESS first, so SUCCESS gets 1 and F gets 2.
        // This differs from the single-F result tables, where F is 1.
        getOffsetByTimeResultFields = new int[BrokerManagerService.getOffsetByTime_result._Fields.values().length];
        try {
            getOffsetByTimeResultFields[BrokerManagerService.getOffsetByTime_result._Fields.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        // F is 2 in this table, so code reading it must not assume F means 1 everywhere.
        try {
            getOffsetByTimeResultFields[BrokerManagerService.getOffsetByTime_result._Fields.F.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }

        // The max and min row-key tables have the same shape: TOPIC 1 and PARTITION 2 for args,
        // and SUCCESS 1 and F 2 for results.
        getMaxRowKeyArgsFields = new int[BrokerManagerService.getMaxRowKey_args._Fields.values().length];
        try {
            getMaxRowKeyArgsFields[BrokerManagerService.getMaxRowKey_args._Fields.TOPIC.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        try {
            getMaxRowKeyArgsFields[BrokerManagerService.getMaxRowKey_args._Fields.PARTITION.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }

        getMaxRowKeyResultFields = new int[BrokerManagerService.getMaxRowKey_result._Fields.values().length];
        try {
            getMaxRowKeyResultFields[BrokerManagerService.getMaxRowKey_result._Fields.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        try {
            getMaxRowKeyResultFields[BrokerManagerService.getMaxRowKey_result._Fields.F.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }

        // The min row-key args table is filled independently of the max table, even though the
        // constant names match.
        getMinRowKeyArgsFields = new int[BrokerManagerService.getMinRowKey_args._Fields.values().length];
        try {
            getMinRowKeyArgsFields[BrokerManagerService.getMinRowKey_args._Fields.TOPIC.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        try {
            getMinRowKeyArgsFields[BrokerManagerService.getMinRowKey_args._Fields.PARTITION.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }

        // Each result table is filled independently, so a missing SUCCESS here still lets F
        // receive 2.
        getMinRowKeyResultFields = new int[BrokerManagerService.getMinRowKey_result._Fields.values().length];
        try {
            getMinRowKeyResultFields[BrokerManagerService.getMinRowKey_result._Fields.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

        try {
            getMinRowKeyResultFields[BrokerManagerService.getMinRowKey_result._Fields.F.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }

        // No entries are written to the status-check args table, so every slot it has stays 0.
        checkStatusArgsFields = new int[BrokerManagerService.checkStatus_args._Fields.values().length];
        checkStatusResultFields = new int[BrokerManagerService.checkStatus_result._Fields.values().length];

        // SUCCESS is the only constant given a number in the status-check result table, so any
        // other constant in that enum reads as 0.
        try {
            checkStatusResultFields[BrokerManagerService.checkStatus_result._Fields.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }

    }
}
