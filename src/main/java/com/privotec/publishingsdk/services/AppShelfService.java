/*
 * Shelf contract: switch its language, or show it at a named location.
 */
package com.privotec.publishingsdk.services;

public interface AppShelfService {
	void setLanguage(String language);

	boolean show(String location);
}
