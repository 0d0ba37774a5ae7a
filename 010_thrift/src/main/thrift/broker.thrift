include "common.thrift"

namespace java com.taobao.timetunnel.thrift.broker

exception Failure {
  1: i32 code,
  2: string reason,
  3: string detail
}

// content arguments are serialized Contents; transactionPost takes a serialized ContentList and
// PropertiesList and returns the transaction id.
service BrokerPostService {
  void probe(1: string data),
  void post(1: string topic, 2: string token, 3: binary content, 4: map<string, string> props,
      5: common.Partition partition) throws (1: Failure f),
  void post1(1: string topic, 2: string token, 3: binary content1, 4: binary content2,
      5: map<string, string> props, 6: common.Partition partition) throws (1: Failure f),
  void post2(1: string topic, 2: string token, 3: binary content1, 4: binary content2,
      5: binary content3, 6: map<string, string> props, 7: common.Partition partition) throws (1: Failure f),
  void unOrderPost(1: string topic, 2: string token, 3: binary content, 4: map<string, string> props)
      throws (1: Failure f),
  binary transactionPost(1: string topic, 2: string token, 3: binary contents, 4: binary properties)
      throws (1: Failure f),
  void commit(1: string topic, 2: string token, 3: binary transactionId) throws (1: Failure f),
  void rollback(1: string topic, 2: string token, 3: binary transactionId) throws (1: Failure f),
  common.Partition getACanPostPartition(1: string topic, 2: string hostname) throws (1: Failure f),
  list<binary> listUncommitTranIds(1: string topic, 2: string token, 3: i64 startTime, 4: i64 endTime)
      throws (1: Failure f)
}

// Reads answer a serialized TTMessages; offsets are 16-byte row keys.
service BrokerGetService {
  void probe(1: string data),
  binary ackAndGet(1: string topic, 2: string token, 3: i32 num, 4: common.Partition partition,
      5: string filter) throws (1: Failure f),
  binary ackAndGet1(1: string topic, 2: string token, 3: i32 num, 4: string filter) throws (1: Failure f),
  binary getMessagesByOffset(1: string topic, 2: string token, 3: string subId, 4: binary offset,
      5: i32 num, 6: common.Partition partition) throws (1: Failure f),
  binary getMessagesByOffsetWithFilter(1: string topic, 2: string token, 3: string subId,
      4: binary offset, 5: i32 num, 6: common.Partition partition, 7: string filter) throws (1: Failure f),
  binary getMessagesMetaByOffset(1: string topic, 2: string token, 3: string subId, 4: binary offset,
      5: i32 num, 6: common.Partition partition) throws (1: Failure f),
  binary getOffsetByTime(1: string topic, 2: string token, 3: i64 timestamp,
      4: common.Partition partition) throws (1: Failure f),
  binary getMessagesByTimestamp(1: string topic, 2: string token, 3: i64 startTimestamp,
      4: i64 endTimestamp, 5: i32 num, 6: common.Partition partition) throws (1: Failure f),
  binary getMessagesByTimestampWithFilter(1: string topic, 2: string token, 3: i64 startTimestamp,
      4: i64 endTimestamp, 5: i32 num, 6: common.Partition partition, 7: string filter)
      throws (1: Failure f)
}

service BrokerManagerService {
  void registerChannel(1: string topic, 2: list<common.Partition> partitions,
      3: map<string, string> configuration, 4: string subId) throws (1: Failure f),
  void registerChannelForMigrate(1: string topic,
      2: map<common.Partition, map<string, string>> partitionConfs,
      3: map<string, string> topicConf, 4: string subId) throws (1: Failure f),
  void unregisterChannel(1: string topic, 2: list<common.Partition> partitions, 3: string subId)
      throws (1: Failure f),
  void unregisterAllTopics() throws (1: Failure f),
  void balanceQuery(1: string topicRegex) throws (1: Failure f),
  string checkStatus(),
  void registerSubscriber(1: string topic, 2: string subid, 3: map<string, string> configuration)
      throws (1: Failure f),
  void unregisterSubscriber(1: string topic, 2: string subid) throws (1: Failure f),
  void openPublisher(1: string topic) throws (1: Failure f),
  void closePublisher(1: string topic) throws (1: Failure f),
  void openSubscriber(1: string topic, 2: string subId) throws (1: Failure f),
  void closeSubscriber(1: string topic, 2: string subId) throws (1: Failure f),
  void setOffset(1: string topic, 2: string subid, 3: binary offset, 4: common.Partition partition)
      throws (1: Failure f),
  binary getOffsetByTime(1: string topic, 2: i64 time, 3: common.Partition partition)
      throws (1: Failure f),
  binary getMaxRowKey(1: string topic, 2: common.Partition partition) throws (1: Failure f),
  binary getMinRowKey(1: string topic, 2: common.Partition partition) throws (1: Failure f)
}
