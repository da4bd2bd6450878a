/*
 * Returns a level's JSON as text; init sets the base folder and the first language, and
 * setLanguage switches only the language folder.
 */
package com.privotec.publishingsdk.gld;

import android.content.Context;

import com.privotec.publishingsdk.services.GameLevelData;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads a level's data from <files folder>/<localBaseDir>/<language>/<level>.json.
 */
public class GameLevelDataImpl implements GameLevelData {
	private Context mContext;
	private File mBaseDir;
	private String mLanguage;

	public GameLevelDataImpl(Context context) {
		mContext = context;
	}

	/**
	 * Call before getLevelData, which resolves its path against mBaseDir.
	 */
	public void init(String language, String localBaseDir) {
		mLanguage = language;
		mBaseDir = new File(mContext.getFilesDir(), localBaseDir);
	}

	@Override
	public void setLanguage(String language) {
		mLanguage = language;
	}

	@Override
	public String getLevelData(int level) {
		try {
			return new String(Files.readAllBytes(new File(mBaseDir, mLanguage + "/" + level + ".json").toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A missing file or a read error gives null, as for level 2 when only 1.json exists.
			return null;
		}
	}
}
