/*
 * Process-wide list of download items, shared through one eagerly created instance; every method
 * that touches the lists is synchronized on it.
 */
package com.fendanix.videodownloader.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadManager {
	private static DownloadManager instance = new DownloadManager();
	private List<DownloadItem> items = new ArrayList<DownloadItem>();
	private List<DownloadItem> removedItems = new ArrayList<DownloadItem>();
	private int idCounter = 0;

	/**
	 * An item equal by URL to a listed or removed one is refused, so a removed URL stays blocked
	 * until clear. Ids start at 1, and clear does not reset them.
	 */
	public synchronized boolean add(DownloadItem item) {
		if (items.contains(item) || removedItems.contains(item))
			return false;
		idCounter++;
		item.setId(idCounter);
		return items.add(item);

	}

	public synchronized void clear() {
		items.clear();
		removedItems.clear();
	}

	public static DownloadManager getInstance() {
		return instance;
	}

	public synchronized List<DownloadItem> getDownloads() {
		return Collections.unmodifiableList(items);
	}

	public synchronized DownloadItem findById(int id) {

		if (items != null) {

			for (DownloadItem item : items) {
				if (item.getId() == id) {
					return item;
				}
			}
		}

		return null;
	}

	public synchronized void remove(DownloadItem item) {
		items.remove(item);
		removedItems.add(item);

	}

	public synchronized int size() {
		return items.size();
	}

}
