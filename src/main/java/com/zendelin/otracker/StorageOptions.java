package com.zendelin.otracker;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Finds the mounted external storage locations: the external storage directory and the other
 * readable volumes listed in /proc/mounts.
 */
public class StorageOptions {

	public static ArrayList<String> mounts = new ArrayList<String>();

	public static void determineStorageOptions() {
		mounts.clear();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			mounts.add(Environment.getExternalStorageDirectory().getAbsolutePath());

		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split(" ");
				// vfat and fuse volumes under /mnt or /storage are the removable cards
				if (parts.length > 2 && (parts[1].startsWith("/mnt/") || parts[1].startsWith("/storage/"))
						&& (parts[2].equals("vfat") || parts[2].equals("fuse"))
						&& new File(parts[1]).canRead() && !mounts.contains(parts[1]))
					mounts.add(parts[1]);
			}
			reader.close();
		} catch (Exception e) {
		}
	}
}
