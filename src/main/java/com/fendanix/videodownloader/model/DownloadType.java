/*
 * Download item kinds; VideoParser tags every item it builds EMPTY.
 */
package com.fendanix.videodownloader.model;

public enum DownloadType {
	EMPTY, DM, VM
}
