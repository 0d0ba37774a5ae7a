package com.alibaba.tt.pirate;

/**
 * the pirate on the boat.<br>
 * zookeeper path is /substatus/${boat}/deck/${pirate}<br>
 */
public interface Pirate {
    /**
     * get the pirate name.<br>
     */
    public String getName();

    /**
     * get off the boat
     */
    public void getOff() throws Exception;

    /**
     * get the pirate id.<br>
     * this is the sequence node name of the pirate on the deck.<br>
     */
    public String getID();

    /**
     * get the task seqence of the partition id.<br>
     */
    public String getTask() throws Exception;

    /**
     * if the boat has been stoped
     */
    public boolean isStopped();
}
