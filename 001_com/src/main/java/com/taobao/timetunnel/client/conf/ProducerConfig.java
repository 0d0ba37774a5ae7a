package com.taobao.timetunnel.client.conf;

/**
 * Producer configuration.
 * 
 */
public class ProducerConfig extends TimeTunnelConfig {
	/**
	 * Connection pool size <br>
	 * <br>
	 * Default size:1.
	 */
	private int connectionPoolSize = 1;

	/**
	 * Compress threshold
	 * 
	 * default value : 1024
	 */
	private int compressionSizeThreshold = 1024;

	/**
	 * compression load threshold
	 * <br><br>
	 * default value : 5.0
	 */
	private double compressionLoadThreshold = 5.0d;

	/**
	 * compression codec name, loaded through CodecLoader when set.
	 */
	private String compressionDefaultCodecName = null;

	public ProducerConfig(String queueName) {
		super(queueName);
	}
	
	/**
	 * Constructor
	 * 
	 * @param config base config
	 */
	public ProducerConfig(TimeTunnelConfig config) {
		// Copies only the queue name, router, user and password. Producer fields keep their
		// defaults even when config is itself a ProducerConfig.
		super(config.getQueueName());
		setRouterURL(config.getRouterURL());
		setPassword(config.getPassword());
		setUser(config.getUser());
	}

	public int getConnectionPoolSize() {
		return connectionPoolSize;
	}

	/**
	 * Set connection pool size, default:1.
	 * @param connectionPoolSize
	 */
	public void setConnectionPoolSize(int connectionPoolSize) {
		// The factory uses this for both the maximum active and the maximum idle connections. It
		// applies only when the first producer for a queue creates the client.
		this.connectionPoolSize = connectionPoolSize;
	}

	public int getCompressionSizeThreshold() {
		return compressionSizeThreshold;
	}

	/**
	 * Set compress threshold.
	 * 
	 * @param compressionSizeThreshold
	 */
	public void setCompressionSizeThreshold(int compressionSizeThreshold) {
		this.compressionSizeThreshold = compressionSizeThreshold;
	}

	/**
	 * @return the compressionLoadThreshold
	 */
	public double getCompressionLoadThreshold() {
		return compressionLoadThreshold;
	}

	/**
	 * Set compression load threshold.
	 * 
	 * @param compressionLoadThreshold
	 */
	public void setCompressionLoadThreshold(double compressionLoadThreshold) {
		// The factory always copies this, so the default 5.0 replaces the tunnel's own 0.8.
		this.compressionLoadThreshold = compressionLoadThreshold;
	}

	/**
	 * @return the compressionDefaultCodecName
	 */
	public String getCompressionDefaultCodecName() {
		return compressionDefaultCodecName;
	}

	/**
	 * set compress codec default name.
	 * 
	 * @param compressionDefaultCodecName
	 */
	public void setCompressionDefaultCodecName(String compressionDefaultCodecName) {
		// Null or blank keeps the tunnel's built-in codec. Otherwise the named codec is loaded,
		// registered and made the tunnel's default.
		this.compressionDefaultCodecName = compressionDefaultCodecName;
	}

}
