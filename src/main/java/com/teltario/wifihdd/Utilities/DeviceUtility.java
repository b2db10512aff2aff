/*
 * Wraps the storage device's HTTP JSON API in static blocking calls. Each method rebuilds its
 * endpoint URL from the current WebDavUtility.HOST, sends the request through the shared
 * JSONParser, and turns the reply into a boolean, a string, or HashMaps keyed by the public k*
 * constants. Failures are mostly absorbed rather than thrown: callers get false, "0", null or a
 * map of default values and must check for those. Parsing the device summary also changes shared
 * state: it sets MaxUserNumber, refills WebDavUtility.parArray and increments
 * MainPageActivity.numberOfSDCard. Some calls must run in order: deviceBackup needs DLNA switched
 * on first, and getCategoryData needs a job key from getCategoryJobkey.
 */
package com.teltario.wifihdd.Utilities;

import android.util.Log;

import com.teltario.wifihdd.MainPageActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* This class is for using WiFiHDD's API */

public class DeviceUtility
{
	/**
	 * Starts at 5 and is overwritten each time a summary is parsed: 4 when the device reports
	 * connected as "true", otherwise 5.
	 */
	public static int MaxUserNumber = 5;
	/**
	 * Starts at 0, the same value as DETAIL_NONE below.
	 */
	public static int DETAIL_MODE = 0;
	/**
	 * Stays null until initArrayListSettingMainItem runs; each later call replaces it with a new
	 * list.
	 */
	public static ArrayList<HashMap<String, String>> arrayListSettingMainItem;
	
	/**
	 * One parser instance is shared by every method except GetWebDAVFirstHDD, which creates its
	 * own.
	 */
	private static JSONParser jsonParser = new JSONParser();
	
	/* URL address */
	private static String deviceRebootString = "http://"+WebDavUtility.HOST+"/api/device/reboot";
	/**
	 * These initializers read HOST once, when the class loads. Each method assigns its URL again
	 * just before use, so a HOST changed later is still picked up.
	 */
	private static String deviceShutdownString = "http://"+WebDavUtility.HOST +"/api/device/shutdown";
	private static String deviceResetToFactoryString = "http://"+WebDavUtility.HOST+"/api/device/resetToFactory";
	private static String deviceMemoryCardString = "http://"+WebDavUtility.HOST +"/api/device/memory_card";;
	private static String deviceBatteryCapacityString = "http://"+WebDavUtility.HOST +"/api/device/battery/capacity";
	private static String deviceInfoString = "http://"+WebDavUtility.HOST +"/api/device/info";
	private static String deviceUserString = "http://"+WebDavUtility.HOST +"/api/users";
	private static String deviceBackup = "http://"+WebDavUtility.HOST+"/api/backup";
	private static String deviceGETSamba = "http://"+WebDavUtility.HOST+"/api/service/samba";
	private static String deviceGETDLNA = "http://"+WebDavUtility.HOST+"/api/service/dlna";
	private static String deviceSummary = "http://"+WebDavUtility.HOST+"/api/device/summary";
	private static String faqAPI = "http://"+WebDavUtility.HOST+"/faq";
	private static String deviceWifi = "http://"+WebDavUtility.HOST+"/api/wifi";
	private static String deviceWifiList = "http://"+WebDavUtility.HOST+"/api/wifi/list";
	private static String deviceWifiUserDefined= "http://"+WebDavUtility.HOST+"/api/wifi/user_defined";
	private static String devicePassword_verify= "http://"+WebDavUtility.HOST+"/api/wifi/password_verify";
	private static String deviceChangeIp = "http://"+WebDavUtility.HOST+"/api/device/changeIP";
	private static String disconnectConnection = "http://"+WebDavUtility.HOST+"/api/wifi/disconnect";
	private static String deviceTimestamp = "http://"+WebDavUtility.HOST+"/api/device/time";
	private static String devicefirmwareAPI = "http://"+WebDavUtility.HOST+"/api/firmware_update_status";
	
	/* Json Key */
	public static String kWifiSSID= "ssid";
	/**
	 * Keys for the /api/wifi responses and the PUT bodies; kWifiSSIDstrength and
	 * kWifiSignalStrengt both hold "strength", so either one finds the same entry.
	 */
	public static String kWifiConneted_SSID= "connected_ssid";
	public static String kWifiSSIDstrength= "strength";
	public static String kWifiPassword= "password";
	public static String kWifiBroadcast= "broadcast";
	public static String kWifiSecurity_Type= "security_type";
	public static String kWifiEncryption_type = "encryption_type";
	public static String kWifiEnc_type= "enc_type";
	public static String kWifiConnected= "connected";
	public static String kWifiType= "type";
	
	/* Used in wifi update requests */
	public static String kWificonnecting_wifi_ssid= "connecting_wifi_ssid";
	/**
	 * The four keys that setUpdateConnectionInformation sends together in one PUT, paired by index
	 * with its value array.
	 */
	public static String kWificonnecting_wifi_passwordh= "connecting_wifi_password";
	public static String kWificonnecting_wifi_enctype= "connecting_wifi_enctype";
	public static String kWificonnecting_wifi_security_type= "connecting_wifi_security_type";
	public static String kWifiSuccessReponse= "success_true";
	public static String kWifiUpdated= "updated";
	/**
	 * Key of the success flag in the PUT and DELETE replies; the methods compare its value with
	 * "true", ignoring case.
	 */
	public static String kWifisuccessWithoutTrue= "success";
	public static String kWifiSignalStrengt = "strength";
	
	public static String kHardwareVersion= "hardware_ver";
	public static String kSoftwareVersion= "software_ver";
	public static String kMacAddress= "mac_addr";
	public static String kDeviceIp= "device_ip";
	public static String kDisplay= "display";
	public static String kDetail= "detail";
	public static String kValue= "value";
	
	public static String kNameWifi= "wifiname";
	public static String kSecurityWifi= "security";
	public static String kSecurityTypeWifi= "securitytype";
	public static String kConnectedWifi= "wificonnected";
	
	public static String kUpgradable= "upgradable";
	public static String kVersion= "version";
	
	public static String kDisplayType= "displayType";
	public static String kDisplayValue= "value";
	public static String kDisplayName= "name";
	
	public static String kNameUser= "name";
	/**
	 * The ip and mac keys are private, but getDeviceUsers still stores its values under them in
	 * the maps it returns.
	 */
	private static String kIpUser= "ip";
	private static String kMacUser= "mac";
	
	// device key :
	public static String kDeviceBatteryCapacity = "capacity";
	/**
	 * Summary and battery keys serve twice: they name the JSON fields that are read and the keys
	 * of the returned maps, so callers look values up with the same constants.
	 */
	public static String kDeviceBatteryAc = "ac";
	public static String kDeviceUserCount = "user_count";
	public static String kDeviceSsid = "ssid";
	public static String kDeviceCharger = "charger";
	public static String kDeviceConnectedSsid = "connected_ssid";
	public static String kDeviceStrength = "strength";
	public static String kDeviceSDCard = "sd_card";
	public static String kDeviceEncryption = "encryption";
	public static String kDeviceConnected = "connected";
	public static String kDeviceSamba = "samba";
	public static String kDeviceDLNA = "dlna";
	public static String kDeviceIpConflict = "ip_conflict";
	
	/* Backup Process */
	
	public static String kTotalBackupProcess = "total_size";
	/**
	 * Keys of the backup-progress reply and of the map that getDeviceBackupStatus returns.
	 */
	public static String kCurBackupProcess = "copied_size";
	public static String kStatusBackupProcess = "status";
	public static String kStopBackupProcess = "stop";
	public static String kStatusBackupProcessStringFull = "STOPPED_BY_DEVICE_FAILURE_FULL";
	public static String kStatusBackupProcessStringUnplugged = "STOPPED_BY_DEVICE_FAILURE_UNPLUGGED";
	
	/* Setting */
	
	public static String kSettingItemName = "name";
	/**
	 * Keys of each row that initArrayListSettingMainItem builds.
	 */
	public static String kSettingItemColor = "color";
	public static String kSettingItemtype = "type";
	public static String kSettingItemdetail = "detail";
	public static String kSettingItemvalue = "value";
	public static String kSettingMultiUser = "multiuser";
	
	/* Category Value */
	public static String kCategoryPath = "path";
	/**
	 * Keys read from each search result and reused as map keys by getCategoryData.
	 */
	public static String kCategoryName = "name";
	public static String kCategoryCreateTime = "ctime";
	public static String kCategoryModTime = "mtime";
	public static String kCategoryType = "type";
	public static String kCategorySize = "size";
	public static String kCategoryExt = "ext";
	public static String kCategoryExtType = "ext_type";
	
	/* MODE */
	public static int DETAIL_NONE = 0;
	/**
	 * Mode numbers in the same int space as DETAIL_MODE.
	 */
	public static int DETAIL_USER = 1;
	public static int DETAIL_WIFI = 2;
	public static int DETAIL_SSID = 3;
	public static int DETAIL_PASSWORD = 4;
	public static int DETAIL_LANGUAGE = 5;
	public static int DETAIL_DISPLAY = 6;
	public static int DETAIL_SUPPORT = 7;
	public static int DETAIL_HELP = 8;
	public static int DETAIL_ABOUT = 9;
	public static int DETAIL_APPLICATION = 10;
	public static int DETAIL_TUTORIAL = 11; 
	
	/* Initial Parameter */
	public static void initArrayListSettingMainItem()
	{
		// Builds five rows from parallel arrays that share an index. Every row gets color "1", an
		// empty detail and value "1"; the type comes from statusPrivate, so the last row has type
		// "2" and the rest have "1".
		arrayListSettingMainItem = new ArrayList<HashMap<String,String>>();
		String[] name = {"Connect to Internet", "Application Settings", "Help", "About", "Online Support"};
		String[] statusPrivate = {"1", "1", "1", "1", "2"};
		String[] color = {"1", "1", "1", "1", "1"};
		HashMap<String,String> tmpArrayList;
		
		for(int i = 0; i<name.length;i++)
		{
			tmpArrayList = new HashMap<String, String>();
			tmpArrayList.put(kSettingItemName, name[i]);
			tmpArrayList.put(kSettingItemtype, statusPrivate[i]);
			tmpArrayList.put(kSettingItemColor, color[i]);
			tmpArrayList.put(kSettingItemdetail,"");
			tmpArrayList.put(kSettingItemvalue,"1");
			arrayListSettingMainItem.add(tmpArrayList);
		}
	}
	
	/* Feature API */
	public static boolean rebootDevice()
	{
		// Starts at 0, so a request that throws leaves a non-200 code and the method returns
		// false. Only HTTP 200 counts as success.
		int requestCode= 0;
		try
		{
		deviceRebootString = "http://"+WebDavUtility.HOST +"/api/device/reboot";
		requestCode = jsonParser.makeHttpRequestStatus(deviceRebootString,  "POST", null);
		}
		catch(Exception e)
		{
		}
		return (requestCode == 200);
	}
	
	public static boolean shutdownDevice()
	{
		// Same pattern as rebootDevice: an exception leaves the code at 0 and the result false.
		int requestCode=0;
		try
		{
		deviceShutdownString = "http://"+WebDavUtility.HOST +"/api/device/shutdown";
		requestCode = jsonParser.makeHttpRequestStatus(deviceShutdownString,  "POST", null);
		}catch(Exception e)
		{}
		return (requestCode == 200);
	}
	
	/**
	 * Unlike reboot and shutdown, this has no try block, so any unchecked exception raised by the
	 * request reaches the caller.
	 */
	public static boolean resetToFactoryDevice()
	{
		deviceResetToFactoryString = "http://"+WebDavUtility.HOST +"/api/device/resetToFactory";
		int requestCode = jsonParser.makeHttpRequestStatus(deviceResetToFactoryString,  "POST", null);
		return (requestCode == 200);
	}
	
	/**
	 * Returns the "plugged" field as the raw string the device sent. A null reply throws inside
	 * the try, and that case, like a missing key, returns "false".
	 */
	public static String getDeviceMemoryCard()
	{
		deviceMemoryCardString = "http://"+WebDavUtility.HOST +"/api/device/memory_card";
		String memoryCard="false";
		try
		{
		JSONObject jsonObj = jsonParser.makeHttpRequest(deviceMemoryCardString,  "GET", null);
		memoryCard= jsonObj.getString("plugged");
		}catch(Exception e)
		{
			memoryCard = "false";
		}
		return memoryCard;
	}
	
	/**
	 * Never returns null. When the request or either field fails, both capacity and ac are "0", so
	 * the caller cannot tell a failure from an empty battery on AC "0".
	 */
	public static HashMap<String, String> getDeviceBatteryCapacity()
	{
		HashMap<String, String> batteryCapacityAndAc=null;
		deviceBatteryCapacityString = "http://"+WebDavUtility.HOST +"/api/device/battery/capacity";
		try
		{
		JSONObject jsonObj = jsonParser.makeHttpRequest(deviceBatteryCapacityString,  "GET", null);
		batteryCapacityAndAc = new HashMap<String, String>();
		String capacity = jsonObj.getString(kDeviceBatteryCapacity);
		String ac = jsonObj.getString(kDeviceBatteryAc);
		batteryCapacityAndAc.put(kDeviceBatteryCapacity, capacity);
		batteryCapacityAndAc.put(kDeviceBatteryAc, ac);
		}catch(Exception e)
		{
			 batteryCapacityAndAc = new HashMap<String, String>();
			 batteryCapacityAndAc.put(kDeviceBatteryCapacity, "0");
			 batteryCapacityAndAc.put(kDeviceBatteryAc, "0");
		}
		return batteryCapacityAndAc;
	}
	
	public static int getUserCounts()
	{
		// -1 marks failure: a null reply, a missing user_count or a value that is not a number all
		// leave it unchanged. For example, a reply with user_count "3" gives 3.
		int userCount = -1;
		deviceSummary = "http://"+WebDavUtility.HOST +"/api/device/summary";
		try
		{
		JSONObject jsonObj = jsonParser.makeHttpRequest(deviceSummary,  "GET", null);
		if(jsonObj != null)
		{
			String getstr = jsonObj.getString(kDeviceUserCount);
			userCount =  Integer.parseInt(getstr);
		}
		}catch(Exception e)
		{}
		return userCount;
	}
	
	/**
	 * Reads the summary into a flat map and rebuilds the storage list in WebDavUtility.parArray.
	 * Every listed key except connected and ip_conflict is required: if one is missing, or the
	 * reply is null (see the note at the end of the try), the catch block replaces the result with
	 * up to two attempts from getRetryDeviceSummary. It returns null only when both of those fail.
	 */
	public static HashMap<String, String> getDeviceSummary()
	{
		HashMap<String, String> summaryList = null;
		deviceSummary = "http://"+WebDavUtility.HOST +"/api/device/summary";
		try
		{
		JSONObject jsonObj = jsonParser.makeHttpRequest(deviceSummary,  "GET", null);
		if(jsonObj != null)
		{
			summaryList = new HashMap<String, String>();
			summaryList.put(kDeviceBatteryCapacity, jsonObj.getString(kDeviceBatteryCapacity));
			summaryList.put(kDeviceBatteryAc, jsonObj.getString(kDeviceBatteryAc));
			summaryList.put(kDeviceSsid, jsonObj.getString(kDeviceSsid));
			summaryList.put(kDeviceConnectedSsid, jsonObj.getString(kDeviceConnectedSsid));
			summaryList.put(kDeviceUserCount, jsonObj.getString(kDeviceUserCount));
			summaryList.put(kDeviceStrength, jsonObj.getString(kDeviceStrength));
			summaryList.put(kDeviceSDCard, jsonObj.getString(kDeviceSDCard));
			summaryList.put(kDeviceCharger, jsonObj.getString(kDeviceCharger));
			summaryList.put(kDeviceSamba, jsonObj.getString(kDeviceSamba));
			summaryList.put(kDeviceDLNA, jsonObj.getString(kDeviceDLNA));
			
			// A missing connected field keeps "false". trim lets a value such as " true" still
			// count as connected.
			String connected = "false";
			try
			{
			connected = jsonObj.getString(kDeviceConnected).trim();
			}
			catch(Exception e){Log.i("DeviceUtility", "Summary : " + e.toString());}
			
			if(connected.equals("true"))
			{
				MaxUserNumber = 4;
			}
			else
			{
				MaxUserNumber = 5;
			}
			
			// ip_conflict is optional; when it is absent the map holds "false", so callers always
			// find the key.
			try
			{
				summaryList.put(kDeviceIpConflict, jsonObj.getString(kDeviceIpConflict));
			}catch(Exception e)
			{summaryList.put(kDeviceIpConflict, "false");}
			
			// encryption and storage are required here; if either is missing, the fields already
			// read are discarded because the catch block replaces summaryList.
			summaryList.put(kDeviceEncryption, jsonObj.getString(kDeviceEncryption));
			JSONArray jsArray = jsonObj.getJSONArray("storage");
			if(jsArray != null)
			{
				JSONObject tmp;
				ArrayList<HashMap<String, String>> array= new ArrayList<HashMap<String,String>>();
				for (int i = 0; i < jsArray.length();   i++) {
					tmp = jsArray.getJSONObject(i);
					HashMap<String, String> data = new HashMap<String, String>();
					// Storing each json item in variable
					String mType= tmp.getString(WebDavUtility.parType);
					data.put(WebDavUtility.parType, mType);
					String mDirectory= tmp.getString(WebDavUtility.parDirectory);
					data.put(WebDavUtility.parDirectory, mDirectory);
					String mLabel= tmp.getString(WebDavUtility.parLabel);
					data.put(WebDavUtility.parLabel, mLabel);
					String mUsed_space=null;
					// A used-space value of "null" is stored as the string "null", not as a Java
					// null, so later map lookups still return a non-null string.
					if(tmp.getString(WebDavUtility.parUsedSpace)== null || tmp.getString(WebDavUtility.parUsedSpace).equals("null"))
					{
						mUsed_space="null";
					}
					else{
						mUsed_space=tmp.getString(WebDavUtility.parUsedSpace);
					}
					data.put(WebDavUtility.parUsedSpace, mUsed_space);
					
					String mTotal_space=null;
					if(tmp.getString(WebDavUtility.parTotalSpace)== null|| tmp.getString(WebDavUtility.parTotalSpace).equals("null"))
						mTotal_space="null";
					else{
						mTotal_space=tmp.getString(WebDavUtility.parTotalSpace);
					}
					data.put(WebDavUtility.parTotalSpace, mTotal_space);
	
					// only for device used
					String mPosition = tmp.getString(WebDavUtility.parPosition);
					// A position of "null" in any letter case is stored as "0", so every entry has
					// a position string for the sort below.
					if(mPosition.equalsIgnoreCase("null"))
					{
						data.put(WebDavUtility.parPosition, "0");
					}
					else
					{
						data.put(WebDavUtility.parPosition, mPosition);
					}
					// adding HashList to ArrayList
					array.add(data);
				}
	
				
				if(array.size() != 0)
				{
					// Sorts by position in ascending order with ItemComparator. The order of
					// entries of the same type in parArray follows this sort.
					Collections.sort(array, new ItemComparator(FileUtility.kPositionSort,	FileUtility.kSortASC));
				}
				int numHdd = 0;
				int numCard = 0;
				// parArray is shared with other code and is emptied before it is refilled, so a
				// successful summary always replaces the previous storage list instead of
				// appending to it.
				if(WebDavUtility.parArray != null)
				{
					WebDavUtility.parArray.clear();
				}
				else
				{
					WebDavUtility.parArray= new ArrayList<HashMap<String,String>>();
				}
				for(int i = 0; i < array.size(); i++)
				{
					if(array.get(i).get(WebDavUtility.parType).equalsIgnoreCase("hdd"))
					{
						// The test runs before the increment, so at most four hdd entries are
						// kept. For example, with five hdd entries after the sort, the first four
						// are added and the fifth is skipped.
						if(numHdd <= 3)
						{
							numHdd++;
							WebDavUtility.parArray.add(array.get(i));
						}
					}
				}
				
				// This second pass adds cards only after all hdd entries, so parArray holds the
				// kept hdds first and then the cards. For example, a sorted list of hdd, card, hdd
				// becomes hdd, hdd, card.
				for(int i = 0; i < array.size(); i++)
				{
					if(array.get(i).get(WebDavUtility.parType).equalsIgnoreCase("card"))
					{
						// At most three card entries are kept, by the same check-then-increment
						// rule as the hdd limit.
						if(numCard <= 2)
						{
							numCard++;
							WebDavUtility.parArray.add(array.get(i));
							// The shared card counter rises by one for each card added and is
							// never reset here, so repeated summaries keep adding to it.
							MainPageActivity.numberOfSDCard++;
						}
					}
				}
			}
		}
		// a null response fails here and falls through to the retries
		Log.i("getDeviceSummary", "result : " + summaryList.size());
		}catch(Exception e)
		{
			// Each pass makes a new request; the loop stops at the first non-null map, so at most
			// two extra requests are sent.
			for(int i=0; i<2; i++)
			{
				summaryList = getRetryDeviceSummary();
				if(summaryList != null)
				{
					break;
				}
			}
		}
		return summaryList;
	}
	
	/**
	 * Same parsing as getDeviceSummary, including the MaxUserNumber, parArray and card-counter
	 * updates. On any failure it returns null instead of retrying, which is what the loop in
	 * getDeviceSummary tests for. The sort here runs even on an empty list.
	 */
	public static HashMap<String, String> getRetryDeviceSummary()
	{
		HashMap<String, String> summaryList = null;
		deviceSummary = "http://"+WebDavUtility.HOST +"/api/device/summary";
		try
		{
		JSONObject jsonObj = jsonParser.makeHttpRequest(deviceSummary,  "GET", null);
		if(jsonObj != null)
		{
			summaryList = new HashMap<String, String>();
			summaryList.put(kDeviceBatteryCapacity, jsonObj.getString(kDeviceBatteryCapacity));
			summaryList.put(kDeviceBatteryAc, jsonObj.getString(kDeviceBatteryAc));
			summaryList.put(kDeviceSsid, jsonObj.getString(kDeviceSsid));
			summaryList.put(kDeviceConnectedSsid, jsonObj.getString(kDeviceConnectedSsid));
			summaryList.put(kDeviceUserCount, jsonObj.getString(kDeviceUserCount));
			summaryList.put(kDeviceStrength, jsonObj.getString(kDeviceStrength));
			summaryList.put(kDeviceSDCard, jsonObj.getString(kDeviceSDCard));
			summaryList.put(kDeviceCharger, jsonObj.getString(kDeviceCharger));
			summaryList.put(kDeviceSamba, jsonObj.getString(kDeviceSamba));
			summaryList.put(kDeviceDLNA, jsonObj.getString(kDeviceDLNA));
			String connected = "false";
			try
			{
			connected = jsonObj.getString(kDeviceConnected).trim();
			}
			catch(Exception e){Log.i("DeviceUtility", "Summary : " + e.toString());}
			
			if(connected.equals("true"))
			{
				MaxUserNumber = 4;
			}
			else
			{
				MaxUserNumber = 5;
			}
			
			try
			{
			summaryList.put(kDeviceIpConflict, jsonObj.getString(kDeviceIpConflict));
			}catch(Exception e){summaryList.put(kDeviceIpConflict, "false");}
			summaryList.put(kDeviceEncryption, jsonObj.getString(kDeviceEncryption));
			
			JSONArray jsArray = jsonObj.getJSONArray("storage");
			if(jsArray != null)
			{
				JSONObject tmp;
				ArrayList<HashMap<String, String>> array= new ArrayList<HashMap<String,String>>();
				for (int i = 0; i < jsArray.length();   i++) {
					tmp = jsArray.getJSONObject(i);
					HashMap<String, String> data = new HashMap<String, String>();
					// Storing each json item in variable
					String mType= tmp.getString(WebDavUtility.parType);
					data.put(WebDavUtility.parType, mType);
					String mDirectory= tmp.getString(WebDavUtility.parDirectory);
					data.put(WebDavUtility.parDirectory, mDirectory);
					String mLabel= tmp.getString(WebDavUtility.parLabel);
					data.put(WebDavUtility.parLabel, mLabel);
					String mUsed_space=null;
					if(tmp.getString(WebDavUtility.parUsedSpace)== null || tmp.getString(WebDavUtility.parUsedSpace).equals("null"))
					{
						mUsed_space="null";
					}
					else{
						mUsed_space=tmp.getString(WebDavUtility.parUsedSpace);
					}
					data.put(WebDavUtility.parUsedSpace, mUsed_space);
					
					String mTotal_space=null;
					if(tmp.getString(WebDavUtility.parTotalSpace)== null|| tmp.getString(WebDavUtility.parTotalSpace).equals("null"))
						mTotal_space="null";
					else{
						mTotal_space=tmp.getString(WebDavUtility.parTotalSpace);
					}
					data.put(WebDavUtility.parTotalSpace, mTotal_space);
					
					// only for device used
					String mPosition = tmp.getString(WebDavUtility.parPosition);
					if(mPosition.equalsIgnoreCase("null"))
					{
						data.put(WebDavUtility.parPosition, "0");
					}
					else
					{
						data.put(WebDavUtility.parPosition, mPosition);
					}
					// adding HashList to ArrayList
					array.add(data);
				}
				
				Collections.sort(array, new ItemComparator(FileUtility.kPositionSort,	FileUtility.kSortASC));
				
				int numHdd = 0;
				int numCard = 0;
				if(WebDavUtility.parArray != null)
				{
					WebDavUtility.parArray.clear();
				}
				else
				{
					WebDavUtility.parArray= new ArrayList<HashMap<String,String>>();
				}
				for(int i = 0; i < array.size(); i++)
				{
					if(array.get(i).get(WebDavUtility.parType).equalsIgnoreCase("hdd"))
					{
						if(numHdd <= 3)
						{
							numHdd++;
							WebDavUtility.parArray.add(array.get(i));
						}
					}
				}
				
				for(int i = 0; i < array.size(); i++)
				{
					if(array.get(i).get(WebDavUtility.parType).equalsIgnoreCase("card"))
					{
						if(numCard <= 2)
						{
							numCard++;
							WebDavUtility.parArray.add(array.get(i));
							MainPageActivity.numberOfSDCard++;
						}
					}
				}
			}
		}
		}catch(Exception e)
		{
			// Any failure, including a partly filled map, becomes null so the caller's loop can
			// try again.
			summaryList = null;
		}
		if(summaryList != null)
		{
			Log.i("getRetryDeviceSummary", "result : " + summaryList.size());
		}
		return summaryList;
	}

	/**
	 * Returns true only when "samba" equals "true" ignoring case. A null reply or a missing key
	 * gives false. The request is made outside the try, so an unchecked exception from the request
	 * itself reaches the caller.
	 */
	public static boolean getDeviceSamba()
	{
		deviceGETSamba = "http://"+WebDavUtility.HOST +"/api/service/samba";
		Log.i("Setting Dialog", "Get Device Samba" + deviceGETSamba);
		JSONObject jsonObj = jsonParser.makeHttpRequest(deviceGETSamba,  "GET", null);
		if(jsonObj == null){
			return false;}
		try
		{
		String data = jsonObj.getString("samba");
		if(data.equalsIgnoreCase("true"))
		return true;
		else
		return false;
		}catch(Exception e)
		{return false;}
	}
	
	/**
	 * Same rule as getDeviceSamba for the "dlna" field, but here the request is inside the try, so
	 * every failure becomes false.
	 */
	public static boolean getDeviceDLNA()
	{
		try
		{
		deviceGETDLNA = "http://"+WebDavUtility.HOST +"/api/service/dlna";
		JSONObject jsonObj = jsonParser.makeHttpRequest(deviceGETDLNA,  "GET", null);
		if(jsonObj == null){
			return false;}
		String data = jsonObj.getString("dlna");
		if(data.equalsIgnoreCase("true"))
		return true;
		else
		return false;
		}catch(Exception e)
		{return false;}
	}
	
	/**
	 * POSTs a change request. The result is false only when the device answers with a "change"
	 * value other than "true" (ignoring case); a null reply or a missing key is logged and the
	 * method returns true.
	 */
	public static boolean getChangeIp()
	{
		boolean isOk = true;
		try{
			deviceChangeIp = "http://"+WebDavUtility.HOST +"/api/device/changeIP";
			JSONObject jsonObj = jsonParser.makeHttpRequest(deviceChangeIp,  "POST", null);
			String getString= jsonObj.getString("change");
			if(getString.equalsIgnoreCase("true"))
			{
				isOk = true;
			}
			else
			{
				isOk = false;
			}
		}catch(Exception e)
		{
			Log.i("DeviceUtility","getChangeIp error : " + e.toString());
			isOk = true;
		}
		return isOk;
	}
	
	// verify password
	public static boolean getPasswordVerify(String password)
	{
		boolean isVerify = false;
		try
		{
		devicePassword_verify = "http://"+WebDavUtility.HOST +"/api/wifi/password_verify";
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair("password", password));
		JSONObject jsonObj = jsonParser.makeHttpRequest(devicePassword_verify,  "POST", params);
		String verify = jsonObj.getString("vaild");
		if(verify.equalsIgnoreCase("true"))
		{
			isVerify = true;
		}
		else
		{
			isVerify = false;
		}
		}catch(Exception e)
		{
			
		}
		return isVerify;
	}
	
	/**
	 * Sends a single-field PUT, flag set to "on" or "off"; for example, value true sends flag=on.
	 * Returns true only when the reply's success field is "true", ignoring case.
	 */
	public static boolean putDeviceSamba(boolean value)
	{
		boolean isChanged = false;
		try
		{
		deviceGETSamba = "http://"+WebDavUtility.HOST +"/api/service/samba";
		Log.i("Setting Dialog", "Get Samba:" + deviceGETSamba);
		// Building Parameters
		String changedData = "off";
		if(value)
			changedData = "on";
		String[] value2 = new String[1];
		value2[0]=changedData;
		String[] type2 = new String[1];
		type2[0]="flag";
		
		Log.i("Setting Dialog", "Type2:" + type2);
		JSONObject jsonObj = jsonParser.makeHttpRequestPut(deviceGETSamba, type2, value2);
		Log.i("Setting Dialog", "Samba Setting result:" + jsonObj);
		
		if(jsonObj== null){
			return false;}
		
		// change data :
		String data = jsonObj.getString(kWifisuccessWithoutTrue);
		
		if(data.equalsIgnoreCase("true"))
		  isChanged = true;
		else
		  isChanged =  false;
		}catch(Exception e)
		{
			isChanged = false;
		}
		return isChanged;
	}
	
	/**
	 * Same request and rule as putDeviceSamba for DLNA. When the reply is null, the getString
	 * below throws and the catch returns false.
	 */
	public static boolean putDeviceDLNA(boolean value)
	{
		boolean isChanged = false;
		try
		{
		deviceGETDLNA= "http://"+WebDavUtility.HOST +"/api/service/dlna";
		// Building Parameters
		String changedData = "off";
		if(value)
			changedData = "on";
		String[] value2 = new String[1];
		value2[0]=changedData;
		String[] type2 = new String[1];
		type2[0]="flag";
		JSONObject jsonObj = jsonParser.makeHttpRequestPut(deviceGETDLNA, type2, value2);
		if(jsonObj== null){
			isChanged = false;}
		
		// change data :
		String data = jsonObj.getString(kWifisuccessWithoutTrue);
		
		if(data.equalsIgnoreCase("true"))
		 isChanged = true;
		else
		 isChanged = false;
		}catch(Exception e)
		{
			isChanged = false;
		}
		return isChanged;
	}
	
	/**
	 * Never returns null. The request runs outside the try, but a null reply or a missing field
	 * inside it makes all three values empty strings. The software version key is not read here.
	 */
	public static HashMap<String, String> getDeviceInfo() 
	{
		deviceInfoString = "http://"+WebDavUtility.HOST +"/api/device/info";
		JSONObject jsonObj = jsonParser.makeHttpRequest(deviceInfoString,  "GET", null);
		HashMap<String, String> deviceInfoList = new HashMap<String, String>();
		try
		{
		String hardware_ver = jsonObj.getString(kHardwareVersion);
		String macAddress = jsonObj.getString(kMacAddress);
		String device_Ip = jsonObj.getString(kDeviceIp);
		deviceInfoList.put(kHardwareVersion, hardware_ver);
		deviceInfoList.put(kMacAddress, macAddress);
		deviceInfoList.put(kDeviceIp, device_Ip);
		}catch(Exception e)
		{
			deviceInfoList.put(kHardwareVersion, "");
			deviceInfoList.put(kMacAddress, "");
			deviceInfoList.put(kDeviceIp, "");
		}
		return deviceInfoList;
	}

	/**
	 * Returns null when the request throws, when it returns null (the loop then throws) or when
	 * any entry lacks name, mac or ip, so one bad entry discards the whole list. An empty array
	 * gives an empty list.
	 */
	public static ArrayList<HashMap<String, String>> getDeviceUsers()
	{
		JSONArray jsArray;
		ArrayList<HashMap<String, String>> userList;
		try
		{
		deviceUserString = "http://"+WebDavUtility.HOST +"/api/users";
		jsArray = jsonParser.makeHttpRequestArray(deviceUserString,  "GET", null);
		userList  = new ArrayList<HashMap<String,String>>();
		}catch(Exception e)
		{
			return null;
		}
		try
		{
		for(int i=0; i<jsArray.length(); i++)
		{
			JSONObject jsonObj = jsArray.getJSONObject(i);
			HashMap<String, String> deviceUserList = new HashMap<String, String>();
			String name = jsonObj.getString(kNameUser);
			String macAddress = jsonObj.getString(kMacUser);
			String ip = jsonObj.getString(kIpUser);
			deviceUserList.put(kNameUser, name);
			deviceUserList.put(kIpUser, ip);
			deviceUserList.put(kMacUser, macAddress);
			userList.add(deviceUserList);
		}
		}catch(Exception e)
		{
			userList = null;
		}
		return userList;	
	}
	
	/**
	 * Gives a 12-digit stamp of year, month, day, hour and minute in the default time zone, so two
	 * calls in the same minute return the same id.
	 */
	public static String createJobIdString()
	{
		final String DATEFORMAT = "yyyyMMddHHmm";
		SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
		sdf.setTimeZone(TimeZone.getDefault());
		String jobId = sdf.format(new Date());
		Log.i("DeviceUtility", "createJobIdString : " + jobId);
		return jobId;
	}
	
	/*####
	 * Device Backup
	 * */
	private static String kBackupJobID = "jobId";
	/**
	 * Starts a backup job and returns the server's job_id as a string, or "0" on failure. The
	 * local timestamp is only sent as the jobId form field; the reply's job_id replaces it.
	 */
	public static String deviceBackup()
	{
		String jobid="0";
		// Check DLNA Service
		if(getDeviceDLNA())
		{
			try
			{
			jobid = createJobIdString();
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>(1);
			params.add(new BasicNameValuePair(kBackupJobID, jobid));
			deviceBackup = "http://"+WebDavUtility.HOST+"/api/backup";
			JSONObject jsonObj = jsonParser.makeHttpRequest(deviceBackup, "POST", params);
			jobid = jsonObj.getString("job_id");
			Log.i("DeviceUtility : ", "deviceBackup url : " + jobid);
			Log.i("DeviceUtility : ", "deviceBackup url json: " + jsonObj.getInt("job_id"));
			}catch(Exception e)
			{
				jobid="0";
			}
		}
		else
		{
			// When DLNA is off it is switched on first. The recursive call then repeats the DLNA
			// check, so the backup POST is only sent once the device reports DLNA on.
			boolean status = putDeviceDLNA(true);
			if(status)
			{
				jobid = deviceBackup();
			}
			else
			{
				jobid="0";
			}
		}
	   return jobid;
	}
	
	/**
	 * Polls /api/backup/<jobkey>. total_size and copied_size are required. status falls back to
	 * the string "null" and stop falls back to "false". If any required read fails, including on a
	 * null reply, the map reports 0 of 0 with status "error" and stop "true".
	 */
	public static HashMap<String, String> getDeviceBackupStatus(String jobkey)
	{
		deviceBackup = "http://"+WebDavUtility.HOST+"/api/backup";
		String url = deviceBackup +"/"+jobkey;
		HashMap<String, String> backupResult;
		JSONObject jsonObj = jsonParser.makeHttpRequest(url, "GET", null);
		try
		{
		backupResult = new HashMap<String, String>();
		String total = jsonObj.getString(kTotalBackupProcess);
		String processed = jsonObj.getString(kCurBackupProcess);
		String status= "null";
		try
		{
		status = jsonObj.getString(kStatusBackupProcess);
		}catch(Exception e)
		{}
		
		String stops="false";
		 try
		 {
			 stops= jsonObj.getString(kStopBackupProcess);
		 }catch(Exception e)
		 {
			 stops="false";
		 }
		
		Log.i("DeviceUtility : ", "getDeviceBackupStatus api: processed " + processed + " total : " + total + " status : " + status+ " stops : " + stops);
		backupResult.put(kCurBackupProcess, processed);
		backupResult.put(kTotalBackupProcess, total);
		backupResult.put(kStatusBackupProcess, status);
		backupResult.put(kStopBackupProcess, stops);
		}catch(Exception e)
		{
			backupResult = new HashMap<String, String>();
			backupResult.put(kCurBackupProcess, "0");
			backupResult.put(kTotalBackupProcess, "0");
			backupResult.put(kStatusBackupProcess, "error");
			backupResult.put(kStopBackupProcess, "true");
		}
		
		return backupResult;
	}
	
	/**
	 * Sends DELETE /api/backup/<jobkey> and returns true only when success is "true", ignoring
	 * case. A null reply throws and gives false.
	 */
	public static boolean setDeviceBackupDelete(String jobkey)
	{
		deviceBackup = "http://"+WebDavUtility.HOST+"/api/backup";
		String url = deviceBackup +"/"+jobkey;
		boolean isReturn;
		try
		{
			JSONObject jsonObj = jsonParser.makeHttpRequestDelete(url);
			Log.i("DeviceUtility : ", "deviceBackupDeleteString url : " + url);
			// change data :
			String data = jsonObj.getString(kWifisuccessWithoutTrue);
			
			if(data.equalsIgnoreCase("true"))
			 isReturn = true;
			else
			 isReturn = false;
		}catch(Exception e)
		{
			isReturn = false;
		}
		return isReturn;
	}
	
	/**
	 * Only builds the URL for the current host; no request is sent.
	 */
	public static String getFaqString()
	{
		faqAPI = "http://"+WebDavUtility.HOST+"/faq";
		return faqAPI;
	}
	
	/**
	 * Never returns null. All five fields are required together: if one is missing, or the reply
	 * is null, the map falls back to empty ssids, strength "0", and "false" for encryption and
	 * broadcast.
	 */
	public static HashMap<String, String> getCurrentSSIDConnect()
	{
		HashMap<String, String> connectData;
		deviceWifi = "http://"+WebDavUtility.HOST+"/api/wifi";
		JSONObject jsonObj = jsonParser.makeHttpRequest(deviceWifi, "GET", null);
		try
		{
		connectData =  new HashMap<String, String>();
		String ssid = jsonObj.getString(kWifiSSID);
		String connected_ssid = jsonObj.getString(kWifiConneted_SSID);
		String strength= jsonObj.getString(kWifiSSIDstrength);
		String encryption = jsonObj.getString(DeviceUtility.kDeviceEncryption);
		String broadcast = jsonObj.getString(kWifiBroadcast);
		
		connectData.put(kWifiSSID, ssid);
		connectData.put(kWifiConneted_SSID, connected_ssid);
		connectData.put(kWifiSSIDstrength, strength);
		connectData.put(DeviceUtility.kDeviceEncryption, encryption);
		connectData.put(kWifiBroadcast, broadcast);
		}catch(Exception e)
		{
			connectData =  new HashMap<String, String>();
			connectData.put(kWifiSSID,"");
			connectData.put(kWifiConneted_SSID,"");
			connectData.put(kWifiSSIDstrength, "0");
			connectData.put(DeviceUtility.kDeviceEncryption, "false");
			connectData.put(kWifiBroadcast, "false");
		}
		return connectData;
	}
	
	/**
	 * PUTs the new ssid. Boolean.parseBoolean treats only "true" in any letter case as success, so
	 * values like "1" or a null reply give false.
	 */
	public static boolean setUpdateWifiSSID(String SSID)
	{
		deviceWifi = "http://"+WebDavUtility.HOST+"/api/wifi";
		// Building Parameters
		String[] tmp = new String[1];
		tmp[0]= kWifiSSID;
		String[] value = new String[1];
		value[0]= SSID;
		
		JSONObject jsonObj = jsonParser.makeHttpRequestPut(deviceWifi, tmp, value);
		boolean isUpdate = false;
		if(jsonObj != null)
		{
			try
			{
				// change data :
				String dataUpdated = jsonObj.getString(kWifiUpdated);
				isUpdate = Boolean.parseBoolean(dataUpdated);
			}catch(Exception e)
			{
				Log.i("setUpdateSSID", "Message : " + e.toString());
				isUpdate= false;
			}
		}
	    
		return isUpdate;
	}
	
	/**
	 * Counts only HTTP 200 as disconnected; any other code or an exception gives false.
	 */
	public static boolean disconnectWifiConnection()
	{
		int disconnect_int;
		disconnectConnection = "http://"+WebDavUtility.HOST+"/api/wifi/disconnect";
		boolean isDisconnect= false;
		try
		{
		disconnect_int = jsonParser.makeHttpRequestStatus(disconnectConnection,  "POST", null);
		if(disconnect_int ==200)
			isDisconnect = true;
		else
			isDisconnect = false;
		}catch(Exception e)
		{
			Log.i("DeviceUtility", "disconnectWifiConnection Error : " + e.toString());
			isDisconnect = false;
		}
		return isDisconnect;
		
	}
	
	public static boolean setUpdateWifiBroadcast(boolean value)
	{
		deviceWifi = "http://"+WebDavUtility.HOST+"/api/wifi";
		// Building Parameters
		String[] tmp = new String[1];
		tmp[0]= kWifiBroadcast;
		// String.valueOf turns the flag into "true" or "false" for the PUT body.
		String[] valueBooleantoString = {String.valueOf(value)};
		JSONObject jsonObj = jsonParser.makeHttpRequestPut(deviceWifi, tmp, valueBooleantoString);
		boolean isUpdated = false;
		if(jsonObj != null)
		{
			try
			{
			// change data :
			String dataUpdated = jsonObj.getString(kWifiUpdated);
			isUpdated = Boolean.parseBoolean(dataUpdated);
			}catch(Exception e)
			{
				Log.i("setUpdateSSID", "Message : " + e.toString());
				isUpdated = false;
			}
		}
	    
		return isUpdated;
	}
	
	/**
	 * The key and value arrays are matched by index, so their order must stay the same: password,
	 * security_type, enc_type.
	 */
	public static boolean setUpdateWifiPassSecurity(String password, String security_type, String enc_type)
	{
		deviceWifi = "http://"+WebDavUtility.HOST+"/api/wifi";
		// Building Parameters
		String[] tmp = new String[3];
		tmp[0]= kWifiPassword;
		tmp[1]= kWifiSecurity_Type;
		tmp[2]= kWifiEnc_type;
		
		String[] value = new String[3];
		value[0]= password;
		value[1]= security_type;
		value[2]= enc_type;
		
		JSONObject jsonObj = jsonParser.makeHttpRequestPut(deviceWifi, tmp, value);
		boolean isUpdate = false;
		if(jsonObj != null)
		{
			try
			{
			// change data :
			String dataUpdated = jsonObj.getString(kWifiUpdated);
			isUpdate = Boolean.parseBoolean(dataUpdated);
			}catch(Exception e)
			{
				Log.i("setUpdateSSID", "Message : " + e.toString());
				isUpdate= false;
			}
		}
	    
		return isUpdate;
	}
	
	/**
	 * Sends the four connecting_wifi_* fields in one PUT; the log line leaves out the password. A
	 * null reply throws at getString and the result is false.
	 */
	public static boolean setUpdateConnectionInformation(String SSID, String pass, String security_type, String enctype)
	{
		deviceWifi = "http://"+WebDavUtility.HOST+"/api/wifi";
		boolean isUpdate = false;
		Log.i("setUpdateConnectionInformation", SSID + " : " + security_type+ " : " + enctype);
		// Building Parameters
		String[] tmp = new String[4];
		tmp[0]= kWificonnecting_wifi_ssid;
		tmp[1]= kWificonnecting_wifi_passwordh;
		tmp[2]= kWificonnecting_wifi_security_type;
		tmp[3]= kWificonnecting_wifi_enctype;
		
		String[] value = new String[4];
		value[0]= SSID;
    	value[1]= pass;
		value[2]= security_type;
		value[3]= enctype;
   
		JSONObject jsonObj = jsonParser.makeHttpRequestPut(deviceWifi, tmp, value);
		
		try
		{
		// change data :
		String dataUpdated = jsonObj.getString(kWifiUpdated);
		isUpdate = Boolean.parseBoolean(dataUpdated);
		}catch(Exception e)
		{
			Log.i("setUpdateSSID", "Message : " + e.toString());
			isUpdate= false;
		}
		return isUpdate;
	}
	
	/**
	 * Never returns null: an empty list means the request failed or returned null. Each entry is
	 * parsed on its own, so an entry that fails is logged and skipped while the rest are kept.
	 */
	public static ArrayList<HashMap<String, String>> getWifiConnectableList()
	{
		JSONArray jsArray = null;
		try{
			deviceWifiList = "http://"+WebDavUtility.HOST+"/api/wifi/list";
			jsArray = jsonParser.makeHttpRequestArray(deviceWifiList,  "GET", null);
			
		}catch(Exception e)
		{Log.i("getWifiConnectableList", e.toString());}
		
			ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String,String>>();
			if(jsArray == null)
			{
				return array;
			}
			for(int i = 0; i < jsArray.length(); i++)
			{
				JSONObject tmp;
				try{
					tmp = jsArray.getJSONObject(i);
					HashMap<String, String> data = new HashMap<String, String>();
			
					/* Wifi SSID  */
					String wifissid = tmp.getString(kWifiSSID);
					
					/* Wifi security_type */
					String security_type="";
					// security_type, encryption_type, type, strength and password are optional: a
					// missing one keeps its default, "" or "0" for strength.
					try{
						if(tmp.getString(kWifiSecurity_Type) != null)
						{
							security_type = tmp.getString(kWifiSecurity_Type);
						}
					}catch(Exception e){}
				
					/* Wifi encryption_type */
					String encryption_type="";
					try{
						if(tmp.getString(kWifiEncryption_type) != null)
						{
							encryption_type = tmp.getString(kWifiEncryption_type);
						}
					}catch(Exception e){}
					
					/* Wifi type */
					String type="";
					try{
						if(tmp.getString(kWifiType) != null)
						{
							type = tmp.getString(kWifiType);
						}
					}catch(Exception e){}
					
					/* Wifi strength */
					String strength="0";
					try{
						if(tmp.getString(kWifiSignalStrengt) != null)
						{
							strength = tmp.getString(kWifiSignalStrengt);
						}
					}catch(Exception e){}
					
					/* Wifi password */
					String password="";
					try{
						if(tmp.getString(kWifiPassword) != null)
						{
							password = tmp.getString(kWifiPassword);
						}
					}catch(Exception e){}
					
					/* Wifi connected */
					String connected="";
					// ssid and connected are read outside the inner try blocks, so an entry
					// missing either one is dropped by the outer catch.
					if(tmp.getString(kWifiConnected) != null)
					{
						connected = tmp.getString(kWifiConnected);
					}
					
					data.put(kWifiSSID, wifissid);
					data.put(kWifiSecurity_Type, security_type);
					data.put(kWifiEncryption_type, encryption_type);
					data.put(kWifiSignalStrengt, strength);
					data.put(kWifiPassword, password);
					data.put(kWifiType, type);
					data.put(kWifiConnected, connected);
					
					array.add(data);
				}catch(Exception e)
				{
					Log.i("DeviceUtility", "Get Wifi Array" + e.toString());
				}
			}
			
		return array;
	}
	
	public static boolean DeleteUserNetworkDefine(String SSID)
	{
		/*
		 * Encode the SSID; '/' becomes %2F
		 * */
		String resultSSID = BaseUtility.encodePath(SSID).replace("/", "%2F");
		// Replacing any '/' that encodePath leaves with %2F keeps the SSID as one path segment;
		// for example, an SSID a/b is sent as .../user_defined/a%2Fb.
		deviceWifiUserDefined = "http://"+WebDavUtility.HOST+"/api/wifi/user_defined";
		String DeleteUserNetworkDefineString = deviceWifiUserDefined +"/"+resultSSID;
		boolean isReturn;
		try
		{
			// A null reply throws at getString and is logged; the method then returns false.
			JSONObject jsonObj = jsonParser.makeHttpRequestDelete(DeleteUserNetworkDefineString);
			Log.i("DeleteUserNetworkDefine : ", "DeleteUserNetworkDefineString url : " + DeleteUserNetworkDefineString);
			// change data :
			String data = jsonObj.getString(kWifisuccessWithoutTrue);
			
			if(data.equalsIgnoreCase("true"))
			 isReturn = true;
			else
			 isReturn = false;
		}catch(Exception e)
		{
			Log.i("DeviceUtilityq", "DeleteUserNetworkDefine : " + e.toString());
			isReturn = false;
		}
		return isReturn;
	}
	
	/**
	 * POSTs ssid, password and security_type as form fields; returns true only when success is
	 * "true", ignoring case. Any exception, including one from a null reply, gives false.
	 */
	public static boolean CreateUserNetworkDefine(String SSID ,String pass,String security_type)
	{
	boolean isSuccess = false;
	try{	
	deviceWifiUserDefined = "http://"+WebDavUtility.HOST+"/api/wifi/user_defined";
	// Building Parameters
    List<NameValuePair> params = new ArrayList<NameValuePair>(3);
    params.add(new BasicNameValuePair(kWifiSSID, SSID));
	params.add(new BasicNameValuePair(kWifiPassword, pass));
	params.add(new BasicNameValuePair(kWifiSecurity_Type, security_type));
	
	JSONObject jsonObj= jsonParser.makeHttpRequest(deviceWifiUserDefined, "POST", params);
	String success = jsonObj.getString(kWifisuccessWithoutTrue);
	Log.i("CreateUserNetworkDefine", success);
	if(success.equalsIgnoreCase("true"))
		isSuccess =true;
	else
		isSuccess = false;
	}catch(Exception e)
	{
		isSuccess = false;
	}
	    
		return isSuccess;
	}
	
	/**
	 * Fetches storage usage, parses each entry the same way as the summary, sorts by position and
	 * returns the directory of the first entry whose position is exactly "1" and whose type is
	 * exactly "hdd". This match is case-sensitive, unlike the summary filter. It returns null when
	 * no entry matches or the reply is null.
	 */
	public static String GetWebDAVFirstHDD()
	{
		JSONParser jparse = new JSONParser();
		try{	
			
			String GetWebDAVDataSource = "http://"+WebDavUtility.HOST+"/api/device/storage/usage";
			JSONArray json = jparse.makeHttpRequestArray(GetWebDAVDataSource, "GET", null);
		
		if(json != null)
		{
			JSONObject tmp;
			ArrayList<HashMap<String, String>> array= new ArrayList<HashMap<String,String>>();
			for (int i = 0; i < json.length();   i++) {
				tmp = json.getJSONObject(i);
				HashMap<String, String> data = new HashMap<String, String>();
				// Storing each json item in variable
				String mType= tmp.getString(WebDavUtility.parType);
				data.put(WebDavUtility.parType, mType);
				String mDirectory= tmp.getString(WebDavUtility.parDirectory);
				data.put(WebDavUtility.parDirectory, mDirectory);
				String mLabel= tmp.getString(WebDavUtility.parLabel);
				data.put(WebDavUtility.parLabel, mLabel);
				String mUsed_space=null;
				if(tmp.getString(WebDavUtility.parUsedSpace)== null || tmp.getString(WebDavUtility.parUsedSpace).equals("null"))
				{
					mUsed_space="null";
				}
				else{
					mUsed_space=tmp.getString(WebDavUtility.parUsedSpace);
				}
				data.put(WebDavUtility.parUsedSpace, mUsed_space);
				
				String mTotal_space=null;
				if(tmp.getString(WebDavUtility.parTotalSpace)== null|| tmp.getString(WebDavUtility.parTotalSpace).equals("null"))
					mTotal_space="null";
				else{
					mTotal_space=tmp.getString(WebDavUtility.parTotalSpace);
				}
				data.put(WebDavUtility.parTotalSpace, mTotal_space);
				
				// only for device used
				String mPosition = tmp.getString(WebDavUtility.parPosition);
				if(mPosition.equalsIgnoreCase("null"))
				{
					data.put(WebDavUtility.parPosition, "0");
				}
				else
				{
					data.put(WebDavUtility.parPosition, mPosition);
				}
				// adding HashList to ArrayList
				array.add(data);
				
			}
			
			String folder = null;
			Collections.sort(array, new ItemComparator(FileUtility.kPositionSort,	FileUtility.kSortASC));
			for(int j=0; j<array.size(); j++)
			{
				HashMap<String, String> getDirectory1 = array.get(j);
				// An entry whose position was "null" was stored as "0" and so never matches;
				// position strings are compared as text, not numbers.
				if(getDirectory1.get(WebDavUtility.parPosition).equals("1") && getDirectory1.get(WebDavUtility.parType).equals("hdd"))
				{
					folder = getDirectory1.get(WebDavUtility.parDirectory);
					break;
				}
			}
			return folder;
		}
		else
		{
			return null;
		}
		}catch(InterruptedException e)
		{
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} 
	}
	
	public static boolean setDeviceTimestamp()
	{
		deviceTimestamp = "http://"+WebDavUtility.HOST+"/api/device/time";
		// The device clock is set from BaseUtility's UTC string, sent as the single field "time";
		// only HTTP 200 counts as success.
		String utc = BaseUtility.GetUTCdatetimeAsString();
		Log.i("DeviceUtility", "setDeviceTimestamp : " + utc);
		String[] data = {"time"};
		String[] data_value = {utc};
		int ok= jsonParser.makeHttpRequestPutStatus(deviceTimestamp, data, data_value);
		Log.i("DeviceUtility", "setDeviceTimestamp result : " + ok);
		return ok == 200;
	}
	
	/**
	 * Returns null when the reply is null or the request throws. Otherwise it always holds version
	 * and upgradable, each "" when the device left it out.
	 */
	public static HashMap<String, String> getDeviceFirmwareAPI()
	{
		
		devicefirmwareAPI = "http://"+WebDavUtility.HOST+"/api/firmware_update_status";
		HashMap<String, String> firmwareData;
		try
		{
			JSONObject response = jsonParser.makeHttpRequest(devicefirmwareAPI,  "GET", null);
			if(response == null)
			{
				firmwareData = null;
			}
			else
			{
				firmwareData = new HashMap<String, String>();
				String getUpgrade = "";
				try
				{
				if(response.getString(kUpgradable) != null)
					getUpgrade = response.getString(kUpgradable);
				}catch(Exception e)
				{}
				
				String getVersion = "";
				try
				{
					if(response.getString(kVersion) != null)
					getVersion = response.getString(kVersion);
				}catch(Exception e)
				{}
				
				firmwareData.put(kVersion, getVersion);
				firmwareData.put(kUpgradable, getUpgrade);
			}
		}
		catch(Exception e)
		{firmwareData = null;}
		
		return firmwareData;
	}
	
	/**
	 * This initial value is not used by the methods here: getCategoryData assigns the
	 * /api/search/all URL before its only use.
	 */
	private static String getSearchRequest = "http://"+WebDavUtility.HOST+"/api/search";
	/**
	 * First step of a category search: POSTs directory, type and the fixed keyword "typed" to
	 * /api/index/search, and also stores that URL in the shared FileUtility.sendSearchRequest. The
	 * trimmed jobKey is returned; a blank key or any failure gives "0", which getCategoryData
	 * treats as no search.
	 */
	public static String getCategoryJobkey(String type, String rootLink)
	{
		Log.i("DeviceUtility", "getCategoryJobkey");
		String jobKey ="0";
		 try{
			  List<NameValuePair> params = new ArrayList<NameValuePair>();
			  params.add(new BasicNameValuePair("directory", rootLink));
			  params.add(new BasicNameValuePair("keyword", "typed"));
			  params.add(new BasicNameValuePair("type", type));
			  
			  FileUtility.sendSearchRequest= "http://"+WebDavUtility.HOST+"/api/index/search";
			  JSONObject json = jsonParser.makeHttpRequest(FileUtility.sendSearchRequest, "POST", params);
			  
				 jobKey= json.getString("jobKey");
				 Log.i("FileUility", "sendSearchRequest OK");
				 if(!jobKey.trim().equals(""))
				 {
					 jobKey=jobKey.trim();
				 }
				 else
				 {
					 jobKey="0";
				 }
				 
			  }catch(Exception e)
		 {
			 Log.i("DeviceUtility", "getCategoryJobkey ERROR " + e.toString());
			 jobKey= "0";
		 }
		 return jobKey;
	}
	
	/**
	 * Never returns null. It gets a job key first and returns an empty list when the key is "0" or
	 * the result array is null. Otherwise it fetches /api/search/all/<jobKey> and keeps each entry
	 * that has all eight category fields.
	 */
	public static ArrayList<HashMap<String, String>> getCategoryData(String type, String rootLink)
	{
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String,String>>();
		String jobKey = getCategoryJobkey(type, rootLink);
		
		if(jobKey.equals("0"))
		{
			return data;
		}
		
		try
		{
		getSearchRequest = "http://"+WebDavUtility.HOST+"/api/search/all";
		JSONArray array = jsonParser.makeHttpRequestArray(getSearchRequest+"/"+jobKey,  "GET", null);
		if(array == null)
		{
			return data;
		}
		else
		{
			data = new ArrayList<HashMap<String,String>>();
			for(int i=0; i<array.length(); i++)
			{
				JSONObject temp = array.getJSONObject(i);
				// This inner try drops only the entry that lacks a field; the remaining results
				// are still added.
				try
				{
				String path = temp.getString(kCategoryPath);
				String ctime = temp.getString(kCategoryCreateTime);
				String ext = temp.getString(kCategoryExt);
				String extType = temp.getString(kCategoryExtType);
				String mtime= temp.getString(kCategoryModTime);
				String name= temp.getString(kCategoryName);
				String size= temp.getString(kCategorySize);
				String type_temp= temp.getString(kCategoryType);
				
				HashMap<String, String> search = new HashMap<String, String>();
				search.put(kCategoryCreateTime, ctime);
				search.put(kCategoryExt, ext);
				search.put(kCategoryExtType, extType);
				search.put(kCategoryModTime, mtime);
				search.put(kCategoryName, name);
				search.put(kCategorySize, size);
				search.put(kCategoryType, type_temp);
				search.put(kCategoryPath, path);
				data.add(search);
				}catch(Exception e)
				{
					Log.i("DeviceUtility", "getCategoryData ERROR " + e.toString());
				}
			}
		}
		}catch(Exception e)
		{
			Log.i("DeviceUtility", "getCategoryData ERROR " + e.toString());
		}
		
		return data;
	}
}
