/*
 * Turns split records into business logs: sets the modification time and lower-cased action, drops
 * deletes, then defers to the parent builder.
 */
package com.cyrarex.lz.star.spout;

import com.cyrarex.lz.star.StarLogProtos;
import com.google.protobuf.GeneratedMessage;

public class MySQLLogBuilder extends FieldsLogBuilder {
  @Override
  protected boolean buildLog(String tag, String[] log_fields, GeneratedMessage.Builder gbuilder) throws LogFormatException{
    StarLogProtos.BusinessStarLog.Builder builder= (StarLogProtos.BusinessStarLog.Builder) gbuilder;
    String dbAction= null;
    long ts=0;
    // Time is the text before the first ':' in field 0, so "1700:x" gives 1700; with no such
    // prefix it stays 0.
    int tsIndex = log_fields[0].indexOf(':');
    if(tsIndex>0){
      String time = log_fields[0].substring(0,tsIndex);
      ts=Long.parseLong(time);
    }
    dbAction=log_fields[4].toLowerCase();
    // Returning false drops delete records before any field is set.
    if(dbAction.startsWith("delete"))
      return false;
    builder.setOrderModifiedT(ts);
    builder.setDbAction(dbAction);
    return super.buildLog(tag,log_fields,builder);
  }
}
