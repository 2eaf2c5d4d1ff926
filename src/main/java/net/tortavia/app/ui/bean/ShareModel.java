package net.tortavia.app.ui.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 分享内容：标题、文字、链接和图片（图片地址、本地路径或图片数据）
 */
public class ShareModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String text;
	private String url;
	private String imageUrl;
	private String imagePath;
	private transient Bitmap imageData;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImagePath() {
		return imagePath;
	}

	public Bitmap getImageData() {
		return imageData;
	}
}
