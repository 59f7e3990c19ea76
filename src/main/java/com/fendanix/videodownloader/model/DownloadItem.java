/*
 * Data holder for one downloadable video stream: its URL, kind, resolution, label, sort rank, id,
 * parent item and group name. Equality and hashing use only the URL, which is how DownloadManager
 * spots duplicates.
 */
package com.fendanix.videodownloader.model;

public class DownloadItem {
	private DownloadType type;
	private String url;
	private int resolution;
	private String label;
	/**
	 * Boxed so it can be unset; VideoParser sorts lower values first.
	 */
	private Integer quality;
	private int id;
	private String title;
	private DownloadItem parent;
	private String group;

	public DownloadItem(String url, DownloadType type) {
		this.url = url;
		this.type = type;
	}

	public DownloadItem() {

	}

	public DownloadItem getParent() {
		return parent;
	}

	/**
	 * The parent's group is copied once, at this call, so later changes to the parent's group do
	 * not reach this item, and a null parent leaves the current group unchanged.
	 */
	public void setParent(DownloadItem parent) {
		this.parent = parent;
		if (parent != null)
			group = parent.group;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Integer getQuality() {
		return quality;
	}

	public void setQuality(Integer quality) {
		this.quality = quality;
	}

	public int getResolution() {
		return resolution;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public DownloadType getType() {
		return type;
	}

	public void setType(DownloadType type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof DownloadItem) {
			return this.url.equals(((DownloadItem) o).getUrl());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return url.hashCode();
	}

}
