/*
 * Holds a post to publish or share: author, title, body, circle, plaza and share flags, location,
 * new image files and existing images. fromJSONObject builds a share of an existing post, and
 * addFile adds files to upload. title, latitude and longitude have getters but no setters, so they
 * keep null and 0.0 unless set inside the class.
 */
package net.velsaro.app.bean;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.velsaro.app.api.Doc;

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
	/**
	 * Both lists start empty, so their getters never return null. The getters return the live
	 * lists, so changing a returned list changes the tweet.
	 */
	private List<File> filelist = new ArrayList<File>();// 上传的图片
	private List<Doc> images = new ArrayList<Doc>();// 帖子已有的图片（smallpic 缩略图地址）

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

	/** 帖子已有的图片，每张一条记录（smallpic 为缩略图地址） */
	public List<Doc> getImages() {
		return images;
	}

	public List<File> getFilelist() {
		return filelist;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setFsid(int fsid) {
		this.fsid = fsid;
	}

	public void setIsPlaza(int isPlaza) {
		this.isPlaza = isPlaza;
	}

	public void setIsShare(int isShare) {
		this.isShare = isShare;
	}

	public void setShareArtID(int shareArtID) {
		this.shareArtID = shareArtID;
	}

	/**
	 * 由帖子 JSON（art_id、mem_userid、fs_id、content）得到要分享的帖子：被分享的帖子 ID 与原文
	 */
	public static Tweet fromJSONObject(org.json.JSONObject json) {
		Tweet tweet = new Tweet();
		// A null JSON still gives a Tweet, with isShare 0 and every other field at its default.
		if (json != null) {
			// art_id is preferred; fs_art_id is used when art_id is missing, and the id is 0 when
			// both are missing.
			tweet.shareArtID = json.optInt("art_id", json.optInt("fs_art_id"));
			tweet.authorId = json.optInt("mem_userid");
			tweet.fsid = json.optInt("fs_id");
			tweet.body = json.optString("content");
			// isShare is 1 only for a Tweet built from a non-null JSON object.
			tweet.isShare = 1;
		}
		return tweet;
	}

	/** 添加一张要上传的图片 */
	public void addFile(File file) {
		filelist.add(file);
	}
}
