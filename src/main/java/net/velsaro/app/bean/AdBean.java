package net.velsaro.app.bean;

import java.io.Serializable;

/**
 * One advertisement of the ad server's adInfo list (read by Gson): its picture, the page it opens and
 * its title.
 */
public class AdBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String imgURL;
	private String jumpURL;
	private String title;

	public String getImgURL() {
		return imgURL;
	}

	public String getJumpURL() {
		return jumpURL;
	}

	public String getTitle() {
		return title;
	}
}
