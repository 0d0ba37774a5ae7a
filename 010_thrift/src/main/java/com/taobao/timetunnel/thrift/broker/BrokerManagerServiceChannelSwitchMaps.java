/*
 * Holds one int table per argument or result struct of the broker manager service, indexed by the
 * ordinal of that struct's _Fields constant and holding a case number from 1 upward in the order
 * the fields are listed here; a slot left at 0 has no case. The tables are filled once, when the
 * class is initialized, and only read afterwards. Each slot is written inside its own try block,
 * so a constant missing from the loaded enum leaves just that slot at 0 instead of failing the
 * whole initialization.
 */
package com.taobao.timetunnel.thrift.broker;

/**
 * Lookup tables mapping the _Fields constants of the BrokerManagerService
 * argument and result structs to switch case numbers.
 */
class BrokerManagerServiceChannelSwitchMaps {
  /**
   * All but the last are final without an initializer, so the static block below must assign each
   * exactly once.
   */
  static final int[] registerChannelArgsFields;
  static final int[] registerChannelResultFields;
  static final int[] registerChannelForMigrateArgsFields;
  static final int[] registerChannelForMigrateResultFields;
  static final int[] unregisterChannelArgsFields;
  static final int[] unregisterChannelResultFields;
  static final int[] unregisterAllTopicsArgsFields;
  static final int[] unregisterAllTopicsResultFields;
  static final int[] balanceQueryArgsFields;
  static final int[] balanceQueryResultFields;
  static final int[] checkStatusArgsFields;
  /**
   * Sized from values().length, so every ordinal of the enum is a valid index; this initializer
   * runs before the static block because Java runs static initializers in textual order.
   */
  static final int[] checkStatusResultFields = new int[BrokerManagerService.checkStatus_result._Fields.values().length];

  static {
    // checkStatus_result has one case: SUCCESS maps to 1.
    try {
      checkStatusResultFields[BrokerManagerService.checkStatus_result._Fields.SUCCESS.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {}
    // No slot of checkStatusArgsFields is written, so every lookup in it gives 0;
    // unregisterAllTopicsArgsFields below is the same.
    checkStatusArgsFields = new int[BrokerManagerService.checkStatus_args._Fields.values().length];
    balanceQueryResultFields = new int[BrokerManagerService.balanceQuery_result._Fields.values().length];
    try {
      balanceQueryResultFields[BrokerManagerService.balanceQuery_result._Fields.F.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {}
    balanceQueryArgsFields = new int[BrokerManagerService.balanceQuery_args._Fields.values().length];
    try {
      balanceQueryArgsFields[BrokerManagerService.balanceQuery_args._Fields.TOPIC_REGEX.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {}
    unregisterAllTopicsResultFields = new int[BrokerManagerService.unregisterAllTopics_result._Fields.values().length];
    try {
      unregisterAllTopicsResultFields[BrokerManagerService.unregisterAllTopics_result._Fields.F.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {}
    unregisterAllTopicsArgsFields = new int[BrokerManagerService.unregisterAllTopics_args._Fields.values().length];
    unregisterChannelResultFields = new int[BrokerManagerService.unregisterChannel_result._Fields.values().length];
    try {
      unregisterChannelResultFields[BrokerManagerService.unregisterChannel_result._Fields.F.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {}
    // The numbers follow this listing, not the ordinals: TOPIC is 1, PARTITIONS 2, SUB_ID 3,
    // whatever positions those constants have in the enum.
    unregisterChannelArgsFields = new int[BrokerManagerService.unregisterChannel_args._Fields.values().length];
    try {
      unregisterChannelArgsFields[BrokerManagerService.unregisterChannel_args._Fields.TOPIC.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {}
    // Each assignment has its own try, so if PARTITIONS were absent only its slot would stay 0 and
    // TOPIC and SUB_ID would still be set.
    try {
      unregisterChannelArgsFields[BrokerManagerService.unregisterChannel_args._Fields.PARTITIONS.ordinal()] = 2;
    } catch (NoSuchFieldError ex) {}
    try {
      unregisterChannelArgsFields[BrokerManagerService.unregisterChannel_args._Fields.SUB_ID.ordinal()] = 3;
    } catch (NoSuchFieldError ex) {}
    registerChannelForMigrateResultFields = new int[BrokerManagerService.registerChannelForMigrate_result._Fields.values().length];
    try {
      registerChannelForMigrateResultFields[BrokerManagerService.registerChannelForMigrate_result._Fields.F.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {}
    registerChannelForMigrateArgsFields = new int[BrokerManagerService.registerChannelForMigrate_args._Fields.values().length];
    try {
      registerChannelForMigrateArgsFields[BrokerManagerService.registerChannelForMigrate_args._Fields.TOPIC.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {}
    try {
      registerChannelForMigrateArgsFields[BrokerManagerService.registerChannelForMigrate_args._Fields.PARTITION_CONFS.ordinal()] = 2;
    } catch (NoSuchFieldError ex) {}
    try {
      registerChannelForMigrateArgsFields[BrokerManagerService.registerChannelForMigrate_args._Fields.TOPIC_CONF.ordinal()] = 3;
    } catch (NoSuchFieldError ex) {}
    try {
      registerChannelForMigrateArgsFields[BrokerManagerService.registerChannelForMigrate_args._Fields.SUB_ID.ordinal()] = 4;
    } catch (NoSuchFieldError ex) {}
    registerChannelResultFields = new int[BrokerManagerService.registerChannel_result._Fields.values().length];
    try {
      registerChannelResultFields[BrokerManagerService.registerChannel_result._Fields.F.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {}
    // For example, registerChannel_args._Fields.CONFIGURATION looked up by its ordinal gives 3,
    // and any constant of that enum not listed here gives 0.
    registerChannelArgsFields = new int[BrokerManagerService.registerChannel_args._Fields.values().length];
    try {
      registerChannelArgsFields[BrokerManagerService.registerChannel_args._Fields.TOPIC.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {}
    try {
      registerChannelArgsFields[BrokerManagerService.registerChannel_args._Fields.PARTITIONS.ordinal()] = 2;
    } catch (NoSuchFieldError ex) {}
    try {
      registerChannelArgsFields[BrokerManagerService.registerChannel_args._Fields.CONFIGURATION.ordinal()] = 3;
    } catch (NoSuchFieldError ex) {}
    try {
      registerChannelArgsFields[BrokerManagerService.registerChannel_args._Fields.SUB_ID.ordinal()] = 4;
    } catch (NoSuchFieldError ex) {}
  }
}
