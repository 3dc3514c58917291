/*
 * Derives identity and network facts for this device: sender type and subtype from a static device
 * type, a device id joining that type with the Android ID, a MAC address from eth0 or wlan0, LAN
 * status, an MD5-based channel id and a timestamp session id. The device type is process-wide
 * static state set by setMyDeviceType, and the methods that read it treat an unset value like any
 * non-"android" type.
 */
package tv.belsario.config.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.UUID;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.Logger;

public class IDUtils {
		
	private static final String LOG_TAG = "IDUtils";
	
	private static ConfigDB configDB = new ConfigDB();
		
	/**
	 * Stays null until setMyDeviceType runs; until then sender type is "screen" and the device id
	 * starts with "null:".
	 */
	private static String mDeviceType = null;

	protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

	public static String getMyDeviceType() {
		return mDeviceType;
	}
	
	public static void setMyDeviceType(String deviceType) {		
		mDeviceType = deviceType;
	}
	
	public static String getMySenderType() {
		// Only the exact value "android" counts as remote; every other value, including null, is a
		// screen.
		return "android".equals(getMyDeviceType()) ? "remote" : "screen";
	}
	
	public static boolean isTypeRemote() {
		return "remote".equalsIgnoreCase(IDUtils.getMySenderType());
	}
	
	public static String getMySenderSubType() {
		return "android".equals(getMyDeviceType()) ? "Android" : "Fire TV";
	}
	
	/**
	 * Without a context the id falls back to a random UUID, so it differs on every call; with one
	 * it looks like "firetv:" followed by the Android ID.
	 */
	public static String getMyDeviceID() {
		String androidId;
		
		Context context = ConfigManager.getInstance().getContext();
		if(context != null)
			androidId = getMyAndroidID(context);
		else
			androidId = UUID.randomUUID().toString();
		
		String deviceId = String.format("%s:%s", getMyDeviceType(), androidId);
		
		return deviceId;
	}
	
	public static String getMyAndroidID(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		Logger.i(LOG_TAG, "Android ID = " + androidId);
		
		return androidId;
	}
	
	public static String getMyDeviceName() {
		String deviceName = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);

		return deviceName;		
	}
	
	/**
	 * Logs each interface's name, state, hardware address and IPs; any exception silently ends the
	 * listing.
	 */
	public static void listInterfaces()
	{
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
					en.hasMoreElements();) {
					NetworkInterface ni = en.nextElement();
					
					byte[] macAddressBytes = ni.getHardwareAddress();
					
					Logger.i(LOG_TAG, "------------------");
					
					Logger.i(LOG_TAG, "Name = " + ni.getDisplayName() + " | " + ni.getName());
					Logger.i(LOG_TAG, "Details = " + ni.toString());
					Logger.i(LOG_TAG, "isUP = " + Boolean.toString(ni.isUp()));
					
					Logger.i(LOG_TAG, "HWAddress = " + bytesToHex(macAddressBytes));
					
					for (Enumeration<InetAddress> ia = ni.getInetAddresses();
							ia.hasMoreElements();) {
						InetAddress ipaddr = ia.nextElement();
						
						Logger.i(LOG_TAG, "IP = " + ipaddr.getHostAddress());
					}
	
					Logger.i(LOG_TAG, "------------------");
					
			}
		} catch (Exception ex) {

		}
	}
	
	/**
	 * Returns the hardware address of the first eth0 or wlan0 interface that is up and has at
	 * least one address, as uppercase hex without separators; null if none qualifies or an
	 * exception occurs.
	 */
	public static String getMACAddress()
	{
		String macAddress = null;
		
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
					en.hasMoreElements();) {
					NetworkInterface ni = en.nextElement();
					if((ni.getName().equalsIgnoreCase("eth0") || ni.getName().equalsIgnoreCase("wlan0")) && ni.isUp()) {
						
						if(ni.getInetAddresses().hasMoreElements()) {
							macAddress = bytesToHex(ni.getHardwareAddress());
							
							Logger.i(LOG_TAG, bytesToHex(ni.getHardwareAddress()));
							
							break;
						}									
					}												
			}
		} catch(Exception ex) {
			
		}

		return macAddress;		
	}
	
	/**
	 * Each byte becomes two uppercase hex digits, high nibble first: 0xAF gives v=175, 175>>>4=10
	 * ('A'), 175&0x0F=15 ('F'), so "AF"; an empty array gives "".
	 */
	public static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}

	
	/**
	 * True only when the active network is connected and is Wi-Fi or Ethernet; mobile or no
	 * network gives false.
	 */
	public static boolean isConnectedToLAN() {
		
		boolean isLAN = false;
		
		Context context = configDB.getContext();
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(conMan != null) {
			NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();
			if(activeNetwork != null && activeNetwork.isConnected()) {
				if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
					isLAN = true;
				}
			}
		}
		
		return isLAN;
	}
	
		
	/**
	 * The demo flag short-circuits to "demo"; otherwise the three lowercased inputs are joined
	 * with colons and MD5-hashed into 32 lowercase hex characters, or "" if MD5 is unavailable.
	 */
	public static String getChannelIDWithMD5Hash(String appId, String vzbDeviceType, String vzbDeviceId) {
		
		if (ConfigManager.getInstance().mChannelDemo) {
			return "demo";
		}

		String channelString = "";
		
		appId = appId.toLowerCase();
		vzbDeviceType = vzbDeviceType.toLowerCase();
		vzbDeviceId = vzbDeviceId.toLowerCase();

		Logger.d(LOG_TAG, "appId=" + appId +
				" deviceType=" + vzbDeviceType +
				" deviceId=" + vzbDeviceId);
		
		String StringToHash = appId + ":" + vzbDeviceType + ":" + vzbDeviceId;

		Logger.d(LOG_TAG, "Input string to MD5 hash = " + StringToHash);
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");		

			// getBytes uses the platform default charset, so non-ASCII input hashes depend on that
			// charset.
			md.update(StringToHash.getBytes());
			byte[] digest=md.digest();
			StringBuilder sb=new StringBuilder();

			for(byte b:digest) {
				String appender=Integer.toHexString(0xFF & b);

				// Integer.toHexString drops leading zeros, so byte 0x0A yields "a" and is padded
				// to "0a" to keep two digits per byte.
				while(appender.length()<2) {
					appender="0"+appender;
				}

				sb.append(appender);

			}
			channelString = sb.toString();
			channelString = channelString.toLowerCase();
			
			Logger.d(LOG_TAG, "Output channel string = " + channelString);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return channelString;
	}	
	
	public static String getSessionID() {
		
		Date date = new Date();
		// Timestamp.toString separates date, time and fraction with '-', ' ', ':' and '.'; mapping
		// all of them to ':' leaves only digits and colons.
		String sessionID = new Timestamp(date.getTime()).toString().replace('.', ':').replace(' ', ':').replace('-', ':');
		
		Logger.i(LOG_TAG, "Session id = " + sessionID);
		
		return sessionID;
	}
	
}
