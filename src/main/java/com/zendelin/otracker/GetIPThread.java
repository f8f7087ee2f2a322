package com.zendelin.otracker;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Checks the device's own IP address from its network interfaces, with no traffic, and hands it
 * to CalendarView.iphandler. Once done, the advert frame may load while the app is not ad-free.
 */
public class GetIPThread implements Runnable {

	private final Context context;

	public GetIPThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		String ip = "";
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && ip.equals("")) ip = addr.getHostAddress();
				}
			}
		} catch (Exception e) {
		}

		Message msg = CalendarView.iphandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("message", ip);
		msg.setData(b);
		CalendarView.iphandler.sendMessage(msg);
		CalendarView.ipchecked = true;
	}
}
