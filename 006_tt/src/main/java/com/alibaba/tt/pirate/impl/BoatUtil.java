package com.alibaba.tt.pirate.impl;

/**
 * Boat helper
 */
public class BoatUtil {
	/**
	 * zookeeper root node
	 */
	private static final String ZOOKEEPER_SUB_ROOT   = "/substatus";
	/**
	 * stop state
	 */
	public static final String  STOP                 = "stop";
	/**
	 * start state
	 */
	public static final String  START                = "start";

	/**
	 * boat status address
	 * @param boat
	 *            boat name
	 * @return boat status address in zookeeper
	 */
	public static String getBoatAddress(String boat) {
		// The boat name is used as one path segment as given; a name containing "/" would produce
		// a deeper path.
		return ZOOKEEPER_SUB_ROOT + "/" + boat;
	}

	/**
	 * boat deck address
	 * @param boat
	 *            boat name
	 * @return /substatus/${boatname}/deck the deck path
	 */
	public static String getBoatDeckAddress(String boat) {
		return getBoatAddress(boat) + "/deck";
	}

	/**
	 * the pirate path on the boat.<br>
	 * the path is /substatus/${boatname}/deck/${pirate}<br>
	 * the sequence number is appended to the name.<br>
	 * 
	 * @param boat
	 *            the boat name
	 * @param pirate
	 *            the pirate node name
	 * @return /substatus/${boatname}/deck/${pirate}
	 */
	public static String getPirateAddress(String boat, String pirate) {
		// Pirates create "pirate" here as a sequential node; ZooKeeper appends a counter, and the
		// last segment becomes the pirate ID.
		return getBoatDeckAddress(boat) + "/" + pirate;
	}

	/**
	 * get the list address of the stopped pirates<br>
	 * the path is /substatus/${boatname}/stopped/<br>
	 * when one pirate has been stop successfully, a sub node will be create
	 * just like {@link #getPirateAddress(String, String)}. <br>
	 * 
	 * @param boat
	 *            then boat name
	 * @return /substatus/${boatname}/stopped/
	 */
	public static String getPiratesStoppedAddress(String boat) {
		return getBoatAddress(boat) + "/stopped";
	}

	/**
	 * get the stopped pirate path.<br>
	 * the path: /substatus/${boatname}/stopped/${pirate}<br>
	 * 
	 * @param boat
	 *            the boat name
	 * @param pirate
	 *            pirate node name
	 * @return /substatus/${boatname}/stopped/${pirate}
	 */
	public static String getPirateStoppedAddress(String boat, String pirate) {
		// Uses the same ID as the deck node, so Captain can compare the deck and stopped child
		// lists as sets.
		return getPiratesStoppedAddress(boat) + "/" + pirate;
	}

}
