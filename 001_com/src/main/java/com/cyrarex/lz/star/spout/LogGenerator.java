/*
 * Serializable log source that is configured, opened onto a queue of byte arrays with a name and
 * task id, and reports stats and its last tuple time.
 */
package com.cyrarex.lz.star.spout;

import com.cyrarex.lz.star.StarConfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;

public interface LogGenerator extends Serializable {
  
  public void config(StarConfig config);
  
  public void open(BlockingQueue<byte[]> logQueue ,String name,int taskId);
  
  public void getStat(HashMap<String, String> stats); 
  
  public long getLastTupleTime();
}
