include "common.thrift"

namespace java com.taobao.timetunnel.thrift.router

exception RouterException {
  1: i32 code,
  2: string reason,
  3: string detail
}

service RouterService {
  common.PartitionBrokerMapping getAllPubBroker(1: string user, 2: string password, 3: string topic,
      4: map<string, string> props) throws (1: RouterException e),
  common.PartitionBrokerMapping getAllSubBroker(1: string user, 2: string password, 3: string topic,
      4: map<string, string> props) throws (1: RouterException e),
  common.PartitionBrokerMapping getAllQryBroker(1: string user, 2: string password, 3: string topic,
      4: string subId, 5: map<string, string> props) throws (1: RouterException e)
}
