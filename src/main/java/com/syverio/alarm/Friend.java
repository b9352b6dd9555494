package com.syverio.alarm;

/**
 * A contact row of the SMS invitation list. The tag, description and rolls are taken for the
 * constructor's shape but nothing reads them.
 */
public class Friend {
	private String title;
	private String imageURL;
	private String visit;
	private String mobile;
	private boolean checked;

	public Friend(long tag, String title, String des, String imageURL, String visit, String rolls,
			String mobile, boolean checked) {
		this.title = title;
		this.imageURL = imageURL;
		this.visit = visit;
		this.mobile = mobile;
		this.checked = checked;
	}

	public String getTitle() {
		return title;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getVisit() {
		return visit;
	}

	public String getMobile() {
		return mobile;
	}

	public boolean get_checked() {
		return checked;
	}

	public void set_checked(boolean checked) {
		this.checked = checked;
	}
}
