package com.alibaba.tt.pirate;

import java.util.List;

/**
 * zookeeper path is: /substatus/${boatname}/<br>
 */
public interface Boat {
    /**
     * get the boat name
     */
    public String getName();

    /**
     * get all the pirate id, list in alpha order
     */
    public List<String> listPirate() throws Exception;

    /**
     * This method will get the captain of the boat. the pirate whose id is the
     * first alpha order
     */
    public String getCaptain() throws Exception;

    /**
     * get the number of seats of the boat.<br>
     * the seats are shared out as tasks among the pirates on the boat.<br>
     */
    public int getNumberOfSeats();

    /**
     * get the boat status <br>
     * just like start, stop....<br>
     */
    public String getStatus() throws Exception;

    /**
     * check if the current stat of boat has been changed
     */
    public boolean isCVerChanged() throws Exception;

    /**
     * start the boat
     */
    public void start() throws Exception;

    /**
     * start the boat with a condition
     * 
     * @param version
     *            the expected version of the boat node
     */
    public void start(int version) throws Exception;

    /**
     * stop the boat
     */
    public void stop() throws Exception;
}
