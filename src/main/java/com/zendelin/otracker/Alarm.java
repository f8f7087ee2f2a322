/*
 * Schedules and handles the daily backup broadcast. SetAlarm turns the stored H:mm time into the
 * next moment at that time and registers a repeating RTC_WAKEUP alarm aimed at this same receiver.
 * Each delivery calls onReceive, which starts a data upload with no caller.
 */
package com.zendelin.otracker;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.Calendar;

/**
 * The daily backup alarm. SetAlarm schedules it at the backup time stored in Users (H:mm); its
 * broadcast uploads the data to the backup server.
 */
public class Alarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// what 1 uploads the database file. A null caller means the answer is posted to no
		// handler.
		new BackupRestore(context).StartBackup(1, null);
	}

	public void SetAlarm(Context context, Activity caller) {
		String backuptime = null;
		DBAdapter dbadapter = new DBAdapter(context);
		Cursor cursor = dbadapter.getUserByUserId(context.getResources().getString(R.string.userid));
		if (cursor != null) {
			if (cursor.getCount() > 0)
				backuptime = cursor.getString(cursor.getColumnIndexOrThrow(DBAdapter.KEY_BACKUPTIME));
			cursor.close();
		}
		// With no user row or no stored time, no alarm is registered here.
		if (backuptime == null) return;

		String[] parts = backuptime.split(":");
		// For example, "21:05" read at 22:00 gives today at 21:05:00.000. That time is already
		// past, so the first trigger moves to tomorrow at 21:05.
		Calendar when = Calendar.getInstance();
		when.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
		when.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
		when.set(Calendar.SECOND, 0);
		when.set(Calendar.MILLISECOND, 0);
		// A time already past today starts tomorrow.
		if (when.getTimeInMillis() <= System.currentTimeMillis()) when.add(Calendar.DAY_OF_MONTH, 1);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, Alarm.class), PendingIntent.FLAG_UPDATE_CURRENT);
		am.setRepeating(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
	}
}
