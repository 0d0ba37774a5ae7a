package com.cyrarex.lz.star.spout;

import com.cyrarex.lz.star.EscapeTools;
import com.cyrarex.lz.star.StarConfig;
import com.cyrarex.lz.star.Tools;
import com.google.protobuf.GeneratedMessage;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a log of the configured LogType from each line of a message. A line is split into
 * fields at the first of the "seperators" (escaped as by JavaScript escape(), separated by
 * spaces: "%09 %02 %03"), and its fields are mapped by the mapping of the message tag. A line
 * that fails is counted as an error and skipped.
 */
public class FieldsLogBuilder implements TTLogBuilder {
  protected StarConfig config;
  protected FieldMappingManager mappingManager;
  private String[] seperators;
  private int errorCount;
  private String lastErrorMsg;

  @Override
  public void config(StarConfig conf) {
    config = conf;
    mappingManager = new FieldMappingManager(conf.getLogType(), new LogMapping(conf));
    String seps = conf.get("seperators");
    seperators = seps == null ? new String[0] : seps.trim().split(" +");
    for (int i = 0; i < seperators.length; i++)
      seperators[i] = EscapeTools.unescape(seperators[i]);
  }

  @Override
  public List<GeneratedMessage> build(String tag, byte[] bytes) {
    List<GeneratedMessage> logs = new ArrayList<GeneratedMessage>();
    String text = new String(bytes, Charset.forName("UTF-8"));
    for (String line : Tools.split(text, String.valueOf((char) TTLogReader.TIMETUNNEL_DELIMITER))) {
      if (line.length() == 0)
        continue;
      try {
        String[] fields = Tools.split(line, seperators[0]);
        GeneratedMessage.Builder builder = StarConfig.createBuilder(config.getLogType());
        mappingManager.setFields(fields, seperators);
        if (buildLog(tag, fields, builder))
          logs.add((GeneratedMessage) builder.build());
      } catch (Exception e) {
        error(e);
      }
    }
    return logs;
  }

  protected void error(Exception e) {
    errorCount++;
    lastErrorMsg = e.toString();
  }

  protected boolean buildLog(String tag, String[] log_fields, GeneratedMessage.Builder builder) throws LogFormatException {
    mappingManager.doFieldMapping(tag, builder);
    return true;
  }

  @Override
  public int getErrorCount() {
    return errorCount;
  }

  @Override
  public String getLastErrorMsg() {
    return lastErrorMsg;
  }
}
