/*
 * Mutable holder pairing a setting's label with a resource id and an on/off flag. Fields stay at
 * Java defaults (0, null, false) until their setters run.
 */
package callername.announcer.appnoti.smart.model;

public class ScreenData {

	private int mResource;
	private String settingName;
	private boolean isSettignOn;

	public int getmResource() {
		return mResource;
	}

	public void setmResource(int mResource) {
		this.mResource = mResource;
	}

	public String getSettingName() {
		return settingName;
	}

	public void setSettingName(String settingName) {
		this.settingName = settingName;
	}

	public boolean isSettignOn() {
		return isSettignOn;
	}

	public void setSettignOn(boolean isSettignOn) {
		this.isSettignOn = isSettignOn;
	}

}
