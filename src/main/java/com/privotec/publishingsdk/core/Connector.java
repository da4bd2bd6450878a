/*
 * Downloads a source path into a folder, then reports its status and percentage.
 */
package com.privotec.publishingsdk.core;

public interface Connector {
	boolean startDownload(String source, String destDir);

	ConnectorStatus getStatus();

	int getDownloadPercentage();
}
