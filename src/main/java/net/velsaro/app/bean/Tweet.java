package net.velsaro.app.bean;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 帖子实体（发帖 / 分享帖子时提交的内容）
 */
public class Tweet implements Serializable {

	private static final long serialVersionUID = 1L;

	private int authorId;
	private String title;
	private String body;
	private int fsid;// 圈子 ID
	private int isPlaza;// 是否发到广场
	private int isShare;// 是否为分享
	private int shareArtID;// 被分享的帖子 ID
	private double latitude;
	private double longitude;
	private List<File> filelist = new ArrayList<File>();// 上传的图片

	public int getAuthorId() {
		return authorId;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public int getFsid() {
		return fsid;
	}

	public int getIsPlaza() {
		return isPlaza;
	}

	public int getIsShare() {
		return isShare;
	}

	public int getShareArtID() {
		return shareArtID;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public List<File> getFilelist() {
		return filelist;
	}
}
