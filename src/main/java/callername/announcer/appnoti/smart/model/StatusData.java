/*
 * Mutable holder pairing a resource id with two strings. Fields stay at 0 and null until their
 * setters run.
 */
package callername.announcer.appnoti.smart.model;

public class StatusData {

	private int mResource;
	private String val;
	private String val_text;

	public int getmResource() {
		return mResource;
	}

	public void setmResource(int mResource) {
		this.mResource = mResource;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public String getVal_text() {
		return val_text;
	}

	public void setVal_text(String val_text) {
		this.val_text = val_text;
	}

}
