/*
 * Gives a level's JSON text by level number, in the current language.
 */
package com.privotec.publishingsdk.services;

public interface GameLevelData {
	void setLanguage(String language);

	String getLevelData(int level);
}
