/*
 * State of a Connector; RuntimeConfigImpl reads Failed as a failed fetch.
 */
package com.privotec.publishingsdk.core;

public enum ConnectorStatus {
	NotInitialized, Ready, Failed
}
