/*
 * Uploads one part of the account's backup by HTTP POST and reports the server's answer.
 * StartBackup reads the email and the password digest from the user row. A background thread then
 * builds the body for the chosen what and posts it through send, which reads the reply with
 * readAll. Only when a caller is passed does the answer go, under the key backupmsg, to the
 * settings screen's handler. Any exception or non-200 status becomes "-2".
 */
package com.zendelin.otracker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Sends the account's backup to the backup server named by the backup_server_url setting. what 0
 * sends the password digest, 3 the email address and 1 the data (the database file). The server's
 * answer, or "-2" when it can't be reached, goes to PrefsBackupServiceGMServer._handler.
 */
public class BackupRestore {

	private final Context context;

	public BackupRestore(Context context) {
		this.context = context;
	}

	/**
	 * @return the SHA-1 digest of the text as lower-case hex
	 */
	public String Sha1Hash(String text) {
		try {
			// Hashes the UTF-8 bytes of the text. Any failure, including a null text, returns
			// null.
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			// %02x keeps leading zeros, so each of the 20 digest bytes gives two characters: 40 in
			// all.
			for (byte b : digest) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public void StartBackup(final int what, final Activity caller) {
		// The account is read here, on the caller's thread; only the upload runs in the background.
		String email = "", pwdigest = "";
		DBAdapter dbadapter = new DBAdapter(context);
		Cursor cursor = dbadapter.getUserByUserId(context.getResources().getString(R.string.userid));
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				email = cursor.getString(cursor.getColumnIndexOrThrow(DBAdapter.KEY_EMAIL));
				pwdigest = cursor.getString(cursor.getColumnIndexOrThrow(DBAdapter.KEY_PWDIGEST));
			}
			cursor.close();
		}
		// Null columns become empty strings, so the bodies and the URL encoding below always get a
		// value.
		final String account = email == null ? "" : email;
		final String digest = pwdigest == null ? "" : pwdigest;
		final String dbpath = ApplicationExt.getDBPath();
		final String server = context.getResources().getString(R.string.backup_server_url);

		new Thread(new Runnable() {
			public void run() {
				String answer;
				try {
					byte[] body;
					if (what == 0) body = digest.getBytes("UTF-8");
					else if (what == 3) body = account.getBytes("UTF-8");
					else body = readAll(new FileInputStream(dbpath));
					// The email is URL-encoded into the query so characters such as @ or +
					// survive. The server setting is joined directly to "backup".
					answer = send(server + "backup?what=" + what + "&email=" + URLEncoder.encode(account, "UTF-8"), body);
				} catch (Exception e) {
					answer = "-2";
				}
				// Alarm runs pass no caller, so their answer is dropped.
				if (caller != null) {
					Message msg = PrefsBackupServiceGMServer._handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("backupmsg", answer);
					msg.setData(b);
					PrefsBackupServiceGMServer._handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private String send(String address, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		// The connect wait is bounded at 10 s and each read at 30 s. A timeout throws, and
		// StartBackup turns that into "-2".
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		OutputStream os = conn.getOutputStream();
		os.write(body);
		os.close();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return "-2";
		}
		// Trimming keeps a trailing newline out of the answer.
		String answer = new String(readAll(conn.getInputStream()), "UTF-8").trim();
		conn.disconnect();
		return answer;
	}

	private static byte[] readAll(InputStream is) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) bos.write(buffer, 0, len);
		// The stream is closed here, including the database file stream that StartBackup opens.
		is.close();
		return bos.toByteArray();
	}
}
