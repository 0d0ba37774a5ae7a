/*
 * Same flow as the other record builder: time from the field 0 prefix, action from field 2,
 * deletes dropped, then the parent builder.
 */
package com.cyrarex.lz.star.spout;

import com.cyrarex.lz.star.StarLogProtos;
import com.google.protobuf.GeneratedMessage;

public class OceanbaseLogBuilder extends FieldsLogBuilder {
  @Override
  protected boolean buildLog(String tag, String[] log_fields, GeneratedMessage.Builder gbuilder) throws LogFormatException{
    StarLogProtos.BusinessStarLog.Builder builder= (StarLogProtos.BusinessStarLog.Builder) gbuilder;
    String dbAction= null;
    long ts=0;
    int tsIndex = log_fields[0].indexOf(':');
    if(tsIndex>0){
      String time = log_fields[0].substring(0,tsIndex);
      ts=Long.parseLong(time);
      // The prefix is divided by 1000, so "5000:x" gives 5.
      ts/=1000;
    }
    // A lower-cased action starting with "delete" returns false.
    dbAction=log_fields[2].toLowerCase();
    if(dbAction.startsWith("delete"))
      return false;
    builder.setOrderModifiedT(ts);
    builder.setDbAction(dbAction);
    return super.buildLog(tag,log_fields,builder);
  }
}
