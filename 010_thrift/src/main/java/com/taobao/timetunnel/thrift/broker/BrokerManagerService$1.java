package com.taobao.timetunnel.thrift.broker;

/**
 * Lookup tables mapping the _Fields constants of the BrokerManagerService
 * argument and result structs to switch case numbers.
 */
class BrokerManagerService$1 {
  /**
   * Each array is indexed by a _Fields constant's ordinal() and holds the case number that
   * constant selects, counting from 1. A slot left at 0 matches no case, so a switch over it takes
   * its default branch.
   */
  static final int[] $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$registerChannel_args$_Fields;
  static final int[] $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$registerChannel_result$_Fields;
  static final int[] $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$registerChannelForMigrate_args$_Fields;
  static final int[] $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$registerChannelForMigrate_result$_Fields;
  static final int[] $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$unregisterChannel_args$_Fields;
  static final int[] $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$unregisterChannel_result$_Fields;
  static final int[] $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$unregisterAllTopics_args$_Fields;
  static final int[] $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$unregisterAllTopics_result$_Fields;
  static final int[] $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$balanceQuery_args$_Fields;
  static final int[] $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$balanceQuery_result$_Fields;
  static final int[] $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$checkStatus_args$_Fields;
  /**
   * This array is built where it is declared and all the others in the static block below. Class
   * initialization finishes before any array is read, so the order of assignment has no effect on
   * lookups.
   */
  static final int[] $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$checkStatus_result$_Fields = new int[BrokerManagerService.checkStatus_result._Fields.values().length];

  static {
    // If the named constant no longer exists in the enum at run time, NoSuchFieldError is
    // swallowed. That slot stays 0 instead of failing initialization of the whole class.
    try {
      $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$checkStatus_result$_Fields[BrokerManagerService.checkStatus_result._Fields.SUCCESS.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {}
    // No checkStatus_args constant is given a case, so every slot in this array stays 0.
    $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$checkStatus_args$_Fields = new int[BrokerManagerService.checkStatus_args._Fields.values().length];
    // Arrays are sized from values().length, so every ordinal of the current enum is a valid
    // index, even if constants were added after these numbers were chosen.
    $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$balanceQuery_result$_Fields = new int[BrokerManagerService.balanceQuery_result._Fields.values().length];
    try {
      $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$balanceQuery_result$_Fields[BrokerManagerService.balanceQuery_result._Fields.F.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {}
    $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$balanceQuery_args$_Fields = new int[BrokerManagerService.balanceQuery_args._Fields.values().length];
    try {
      $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$balanceQuery_args$_Fields[BrokerManagerService.balanceQuery_args._Fields.TOPIC_REGEX.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {}
    $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$unregisterAllTopics_result$_Fields = new int[BrokerManagerService.unregisterAllTopics_result._Fields.values().length];
    try {
      $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$unregisterAllTopics_result$_Fields[BrokerManagerService.unregisterAllTopics_result._Fields.F.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {}
    // Like checkStatus_args, no constant is mapped here, and all slots remain 0.
    $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$unregisterAllTopics_args$_Fields = new int[BrokerManagerService.unregisterAllTopics_args._Fields.values().length];
    $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$unregisterChannel_result$_Fields = new int[BrokerManagerService.unregisterChannel_result._Fields.values().length];
    try {
      $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$unregisterChannel_result$_Fields[BrokerManagerService.unregisterChannel_result._Fields.F.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {}
    $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$unregisterChannel_args$_Fields = new int[BrokerManagerService.unregisterChannel_args._Fields.values().length];
    try {
      // The case numbers 1, 2 and 3 follow TOPIC, PARTITIONS and SUB_ID. Lookup goes through
      // ordinal(), so reordering the enum moves only the index, not the number. For example, if
      // PARTITIONS has ordinal 1, slot 1 holds 2.
      $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$unregisterChannel_args$_Fields[BrokerManagerService.unregisterChannel_args._Fields.TOPIC.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {}
    try {
      $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$unregisterChannel_args$_Fields[BrokerManagerService.unregisterChannel_args._Fields.PARTITIONS.ordinal()] = 2;
    } catch (NoSuchFieldError ex) {}
    try {
      $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$unregisterChannel_args$_Fields[BrokerManagerService.unregisterChannel_args._Fields.SUB_ID.ordinal()] = 3;
    } catch (NoSuchFieldError ex) {}
    $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$registerChannelForMigrate_result$_Fields = new int[BrokerManagerService.registerChannelForMigrate_result._Fields.values().length];
    try {
      $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$registerChannelForMigrate_result$_Fields[BrokerManagerService.registerChannelForMigrate_result._Fields.F.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {}
    $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$registerChannelForMigrate_args$_Fields = new int[BrokerManagerService.registerChannelForMigrate_args._Fields.values().length];
    try {
      // Four arguments are mapped here: TOPIC → 1, PARTITION_CONFS → 2, TOPIC_CONF → 3, SUB_ID →
      // 4. A switch needs matching case labels for each.
      $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$registerChannelForMigrate_args$_Fields[BrokerManagerService.registerChannelForMigrate_args._Fields.TOPIC.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {}
    try {
      $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$registerChannelForMigrate_args$_Fields[BrokerManagerService.registerChannelForMigrate_args._Fields.PARTITION_CONFS.ordinal()] = 2;
    } catch (NoSuchFieldError ex) {}
    try {
      $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$registerChannelForMigrate_args$_Fields[BrokerManagerService.registerChannelForMigrate_args._Fields.TOPIC_CONF.ordinal()] = 3;
    } catch (NoSuchFieldError ex) {}
    try {
      $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$registerChannelForMigrate_args$_Fields[BrokerManagerService.registerChannelForMigrate_args._Fields.SUB_ID.ordinal()] = 4;
    } catch (NoSuchFieldError ex) {}
    $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$registerChannel_result$_Fields = new int[BrokerManagerService.registerChannel_result._Fields.values().length];
    try {
      $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$registerChannel_result$_Fields[BrokerManagerService.registerChannel_result._Fields.F.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {}
    $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$registerChannel_args$_Fields = new int[BrokerManagerService.registerChannel_args._Fields.values().length];
    try {
      // This mirrors registerChannelForMigrate_args, except that slot 3 belongs to CONFIGURATION
      // instead of PARTITION_CONFS and TOPIC_CONF.
      $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$registerChannel_args$_Fields[BrokerManagerService.registerChannel_args._Fields.TOPIC.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {}
    try {
      $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$registerChannel_args$_Fields[BrokerManagerService.registerChannel_args._Fields.PARTITIONS.ordinal()] = 2;
    } catch (NoSuchFieldError ex) {}
    try {
      $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$registerChannel_args$_Fields[BrokerManagerService.registerChannel_args._Fields.CONFIGURATION.ordinal()] = 3;
    } catch (NoSuchFieldError ex) {}
    try {
      $SwitchMap$com$taobao$timetunnel$thrift$broker$BrokerManagerService$registerChannel_args$_Fields[BrokerManagerService.registerChannel_args._Fields.SUB_ID.ordinal()] = 4;
    } catch (NoSuchFieldError ex) {}
  }
}
