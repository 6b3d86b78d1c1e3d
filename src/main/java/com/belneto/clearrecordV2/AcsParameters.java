package com.belneto.clearrecordV2;

/**
 * Holds the processing settings as plain fields with defaults, which are one channel, mic mode 0,
 * 48000 Hz, maxSupp 15 and agcTarget -25. The setters store any value without a range check.
 */
public class AcsParameters {
	int numChannels = 1;
	int micMode = 0;
	int sampleRate = Constants.SAMPLE_RATE_48KHZ;
	int maxSupp = 15;
	/**
	 * The default target is negative, so callers should not assume these settings are positive.
	 */
	int agcTarget = -25;
	
	/**
	 * @return the numChannels
	 */
	public int getNumChannels() {
		return numChannels;
	}
	/**
	 * @param numChannels the numChannels to set
	 */
	public void setNumChannels(int numChannels) {
		this.numChannels = numChannels;
	}
	/**
	 * @return the micMode
	 */
	public int getMicMode() {
		return micMode;
	}
	/**
	 * @param micMode the micMode to set
	 */
	public void setMicMode(int micMode) {
		this.micMode = micMode;
	}
	/**
	 * @return the sampleRate
	 */
	public int getSampleRate() {
		return sampleRate;
	}
	/**
	 * @param sampleRate the sampleRate to set
	 */
	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}
	/**
	 * @return the maxSupp
	 */
	public int getMaxSupp() {
		return maxSupp;
	}
	/**
	 * @param maxSupp the maxSupp to set
	 */
	public void setMaxSupp(int maxSupp) {
		this.maxSupp = maxSupp;
	}
	/**
	 * @return the agcTarget
	 */
	public int getAgcTarget() {
		return agcTarget;
	}
	/**
	 * @param agcTarget the agcTarget to set
	 */
	public void setAgcTarget(int agcTarget) {
		this.agcTarget = agcTarget;
	}
}
