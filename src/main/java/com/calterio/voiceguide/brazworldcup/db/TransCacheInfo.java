/*
 * Plain holder for one cached translation, filled through its setters and read through its
 * getters. Every field stays null until it is set, and voice holds the speech audio as raw bytes
 * rather than a file name.
 */
package com.calterio.voiceguide.brazworldcup.db;

/** One row of the translation cache: time key, the two language names, input, result and speech. */
public class TransCacheInfo {

	private String time;
	private String fromlan;
	private String tolan;
	private String content;
	private String result;
	/**
	 * The array passed in is the one kept and returned.
	 */
	private byte[] voice;

	public String getTime() { return time; }

	public void setTime(String time) { this.time = time; }

	public String getFromlan() { return fromlan; }

	public void setFromlan(String fromlan) { this.fromlan = fromlan; }

	public String getTolan() { return tolan; }

	public void setTolan(String tolan) { this.tolan = tolan; }

	public String getContent() { return content; }

	public void setContent(String content) { this.content = content; }

	public String getResult() { return result; }

	public void setResult(String result) { this.result = result; }

	public byte[] getVoice() { return voice; }

	public void setVoice(byte[] voice) { this.voice = voice; }
}
