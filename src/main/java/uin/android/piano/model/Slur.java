package uin.android.piano.model;

/**
 * One key of a chord: its score image index, key name, length, key sign and start in beats.
 */
public class Slur {
	/**
	 * Plain holder with no checks: any value set is kept as given.
	 */
	private int note;
	private String key;
	private float time;
	private int keySign;
	private float curTime;
	
	public int getNote() {
		return note;
	}
	public void setNote(int note) {
		this.note = note;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public float getTime() {
		return time;
	}
	public void setTime(float time) {
		this.time = time;
	}
	public int getKeySign() {
		return keySign;
	}
	public void setKeySign(int keySign) {
		this.keySign = keySign;
	}
	public float getCurTime() {
		return curTime;
	}
	public void setCurTime(float curTime) {
		this.curTime = curTime;
	}
}
