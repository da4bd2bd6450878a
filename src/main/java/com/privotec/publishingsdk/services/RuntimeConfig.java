/*
 * Looks up one config value by key, as text.
 */
package com.privotec.publishingsdk.services;

public interface RuntimeConfig {
	String getValue(String key);
}
