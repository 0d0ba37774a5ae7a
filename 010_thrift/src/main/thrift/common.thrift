// Structs shared by the router and the brokers. Content (1: list<binary> contents) is written by
// hand in Content.java and is not defined here.
namespace java com.taobao.timetunnel.thrift.common

struct Partition {
  1: i16 pid
}

// Broker "host:port" -> the partitions it serves.
struct PartitionBrokerMapping {
  1: map<string, list<Partition>> brokerPartition,
  2: i32 totalPartitionsNum,
  3: string token,
  4: optional list<Partition> subPartitions
}

// One map per column, each partition's entry being that partition's Content.contents.
struct ContentList {
  1: list<map<Partition, list<binary>>> contents
}

struct PropertiesList {
  1: map<Partition, map<string, string>> properties
}

// A read's reply: serialized Contents, their properties (index-paired) and the 16-byte row key of
// the last row returned.
struct TTMessages {
  1: list<binary> messages,
  2: list<map<string, string>> properties,
  3: binary offset
}
