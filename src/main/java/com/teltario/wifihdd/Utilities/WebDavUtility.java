/*
 * Static helpers that talk to a WebDAV server through Commons HttpClient, using Jackrabbit WebDAV
 * methods to list, fetch, delete, copy, upload, create folders and probe resources. Every method
 * except canReachServer works through one static httpClient, built by setHttpClient or
 * setHttpClientForUploadOnly from the current HOST, PORT and credentials. Most methods build that
 * client lazily when it is still null, while copyMethod always rebuilds it. Paths pass through
 * BaseUtility.encodePath before each request. Copies and uploads are verified afterwards by
 * comparing the Content-Length of GET responses with the source or local file length. While
 * FileUtility.cancelClicked is set, delete, copy and upload return false without sending a
 * request.
 */
package com.teltario.wifihdd.Utilities;

import android.app.ProgressDialog;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.FileRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.jackrabbit.webdav.DavConstants;
import org.apache.jackrabbit.webdav.DavException;
import org.apache.jackrabbit.webdav.MultiStatus;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.client.methods.CopyMethod;
import org.apache.jackrabbit.webdav.client.methods.DeleteMethod;
import org.apache.jackrabbit.webdav.client.methods.MkColMethod;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;
import org.apache.jackrabbit.webdav.client.methods.PutMethod;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WebDavUtility {
	private static String TAG = WebDavUtility.class.getSimpleName();

	/**
	 * Shared by every request method except canReachServer; it stays null until a setup method
	 * runs, and each setup replaces it whole rather than reconfiguring it.
	 */
	public static HttpClient httpClient;

	/**
	 * Empty by default and read afresh by getBaseURL and by each client setup, so it must hold the
	 * target host before any request; a client already built keeps the host it was built with.
	 */
	public static String HOST = "";
	/**
	 * Taken from a system property when that property is set, otherwise from the built-in default;
	 * HOST2 works the same way.
	 */
	public static String HOST1 = System.getProperty("wifihdd.host1", "192.168.96.98");
	public static String HOST2 = System.getProperty("wifihdd.host2", "172.17.196.198");
	public static String HostKey = "com.teltario.wifi.host";
	public static String AppKey = "com.teltario.wifi";
	/**
	 * Parsed with Integer.parseInt on every client setup, so it must stay a plain decimal number
	 * or setup throws NumberFormatException.
	 */
	public static String PORT = "81";
	public static String USERNAME = "test";
	public static String PASSWORD = "test";
	public static String BaseURL = "";
	public static String parDirectory = "directory";
	public static String parType = "type";
	public static String parLabel = "label";
	public static String parUsedSpace = "used_space";
	public static String parTotalSpace = "total_space";
	public static String parPosition = "position";
	/**
	 * Built once when the class loads, from HOST as it is at that moment, so later changes to HOST
	 * do not reach this string.
	 */
	public static String GetWebDAVDataSource = "http://" + HOST + "/api/device/storage/usage";
	public static ArrayList<HashMap<String, String>> parArray;
	

	public static String getBaseURL() {
		BaseURL = "http://" + HOST + ":" + PORT;
		return BaseURL;
	}

	/**
	 * Creates a new client bound to HOST and PORT, with up to 20 pooled connections to that host
	 * and a 15000 ms connection timeout. USERNAME and PASSWORD are registered for that host and
	 * port only. Any earlier client is dropped, so this is the call to repeat after HOST or PORT
	 * change.
	 */
	public static void setHttpClient() {
		Log.i(TAG, "setHttpClient with Host: " + HOST);
		HostConfiguration hostConfig = new HostConfiguration();
		hostConfig.setHost(HOST, Integer.parseInt(PORT));
		HttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
		HttpConnectionManagerParams params = new HttpConnectionManagerParams();
		params.setMaxConnectionsPerHost(hostConfig, 20);
		params.setConnectionTimeout(15000);
		connectionManager.setParams(params);
		httpClient = new HttpClient(connectionManager);

		UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
				USERNAME, PASSWORD);
		httpClient.getState().setCredentials(
				new AuthScope(HOST, Integer.parseInt(PORT)), creds);

		httpClient.setHostConfiguration(hostConfig);
	}

	/**
	 * Same setup as setHttpClient except that the connection timeout is 600000 ms, ten minutes. It
	 * only takes effect when uploadMethod finds no client yet; an existing client is reused with
	 * its own timeout.
	 */
	public static void setHttpClientForUploadOnly() {
		Log.i(TAG, "setHttpClient with Host: " + HOST);
		HostConfiguration hostConfig = new HostConfiguration();
		hostConfig.setHost(HOST, Integer.parseInt(PORT));
		HttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
		HttpConnectionManagerParams params = new HttpConnectionManagerParams();
		params.setMaxConnectionsPerHost(hostConfig, 20);
		params.setConnectionTimeout(600000);
		connectionManager.setParams(params);
		httpClient = new HttpClient(connectionManager);

		UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
				USERNAME, PASSWORD);
		httpClient.getState().setCredentials(
				new AuthScope(HOST, Integer.parseInt(PORT)), creds);

		httpClient.setHostConfiguration(hostConfig);
	}

	/**
	 * Sends a depth-1 PROPFIND, which covers the resource and its direct children, and returns the
	 * parsed multistatus responses, or null when any I/O, WebDAV or XML step fails. needWait adds
	 * a fixed 400 ms pause first; an interrupt during that pause is only logged and the request
	 * still goes ahead.
	 */
	public static MultiStatusResponse[] findMethod(String path, boolean needWait) {
		Log.i(TAG, "findMethod: " + path);
		MultiStatusResponse[] responses = null;
		if (needWait) {
			try {
				Thread.sleep(400);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		if(httpClient==null)
    		setHttpClient();
		try {
			String s = BaseUtility.encodePath(path);
			Log.i(TAG, "encodePath: " + s);
			PropFindMethod pFind = new PropFindMethod(s, DavConstants.PROPFIND_ALL_PROP, DavConstants.DEPTH_1);
			pFind.setRequestHeader("Content-type", "text/xml");
			pFind.setRequestHeader("charset", "utf-8");

		
			// The fixed XML is parsed into a DOM Document because setRequestBody takes a Document;
			// it names the properties the server should report.
			String xmlSource = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><propstat xmlns=\"DAV:\"><prop>"
					+ "<creationdate/><getcontentlanguage/>"
					+ "<getcontentlength/><getcontenttype/><getlastmodified/></prop></propstat>";
			Log.i(TAG, " try findMethod xmlSource: " +xmlSource);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(
					xmlSource)));
			pFind.setRequestBody(doc);
			// The status code is not checked here; a failure shows only through the exceptions
			// caught below.
			httpClient.executeMethod(pFind);

			Log.i(TAG, "pFind.getPath() : " + pFind.getPath());
			MultiStatus multiStatus = pFind.getResponseBodyAsMultiStatus();

			responses = multiStatus.getResponses();

			System.err.println(responses.length);
			Log.i(TAG, " try findMethod :" +responses.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("WebDavUtility", "IOException" + e.toString());
			responses = null;
		} catch (DavException e) {
			e.printStackTrace();
			Log.i("WebDavUtility", "DavException" + e.toString());
			responses = null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			Log.i("WebDavUtility", "ParserConfigurationException" + e.toString());
			responses = null;
		} catch (SAXException e) {
			e.printStackTrace();
			Log.i("WebDavUtility", "SAXException : " + e.toString());
			responses = null;
		} 

		return responses;
	}

	/**
	 * Returns an empty map when the request fails. Otherwise it holds "inputStream", "fileLength"
	 * and the "method". fileLength is -1 when the server sends no length. The caller must read or
	 * close the stream, or release the method, so the connection is freed.
	 */
	public static HashMap<String, Object> getMethod(String path) {
		// Builds the shared client with the 15 second timeout when none exists yet.
		if (httpClient == null)
			setHttpClient();

		HashMap<String, Object> hm = new HashMap<String, Object>();

		GetMethod getmethod = new GetMethod(
				BaseUtility.encodePath(
						path));

		try {
			// If this or the stream call throws, the map is returned with no keys, and callers
			// such as checkFileSize then read a null fileLength.
			httpClient.executeMethod(getmethod);
			InputStream is = getmethod.getResponseBodyAsStream();
			long fileLength = getmethod.getResponseContentLength();

			hm.put("inputStream", is);
			hm.put("fileLength", fileLength);
			hm.put("method", getmethod);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return hm;
	}

	/**
	 * Returns false without contacting the server while FileUtility.cancelClicked is set.
	 * Otherwise the result is the succeeded() verdict on the response status, and an I/O failure
	 * leaves it false.
	 */
	public static boolean deleteMethod(String path) {
		boolean result = false;
		
		if (httpClient == null) {
			setHttpClient();
		}
		if (FileUtility.cancelClicked) {
			result = false;
		} else {
				try {
					Log.i(TAG,"deleteMethod path : " +path);
					String s = BaseUtility.encodePath(path);
					DeleteMethod deleteMethod = new DeleteMethod(s);
					httpClient.executeMethod(deleteMethod);
					result = deleteMethod.succeeded();
					Log.i(TAG, "deleteMethod : " + result + " response : "
							+ deleteMethod.getResponseBodyAsString());
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}		

		
		return result;
	}

	/**
	 * Server-side COPY with overwrite enabled by the true argument. setHttpClient runs
	 * unconditionally, so the shared client is rebuilt with the 15 second timeout even if the
	 * upload client was in place. A COPY the server accepts counts as success only when
	 * checkFileSize then finds equal lengths at both paths.
	 */
	static boolean copyMethod(String sourceUrl, String desUrl) {
		boolean result = false;
		setHttpClient();
		if (FileUtility.cancelClicked) {
			result = false;
		} else {
			Log.i("WebDavUtility", "start copying\n" + "sourceUrl: "
					+ sourceUrl + "\n" + "desUrl: " + desUrl);
			CopyMethod copyMethod = null;
			try {
				copyMethod = new CopyMethod(
					BaseUtility.encodePath(
						sourceUrl),
					BaseUtility.encodePath(
						desUrl),
					true);
				Log.i("WebDavUtility", "begin copying");
				httpClient.executeMethod(copyMethod);
				result = copyMethod.succeeded();
				// On rejection the method is recycled and result stays false; on acceptance the
				// result is replaced by the size check.
				if (!result) 
					copyMethod.recycle();		
				else 
					result = checkFileSize(sourceUrl, desUrl);		
				Log.i("WebDavUtility", "copyMethod : " + result + " response : "
					+ copyMethod.getResponseBodyAsString());
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}	
		}

		return result;
	}

	/**
	 * Frees the connection of a GET from getMethod whose body is not read, without reading it.
	 */
	private static void release(HashMap<String, Object> hm) {
		// Takes a map from getMethod; an empty map gives a null method and nothing is done. abort
		// closes the response without reading its body, so a large file is not downloaded just to
		// learn its length.
		GetMethod get = (GetMethod) hm.get("method");
		if (get != null) {
			get.abort();
			get.releaseConnection();
		}
	}

	/**
	 * Compares the Content-Length that both GETs report. A failed GET leaves fileLength missing,
	 * so toString throws NullPointerException and the catch returns false. Only headers are
	 * compared: 1048576 against 1048576 gives true, and -1 against -1, where neither response sent
	 * a length, also gives true.
	 */
	private static boolean checkFileSize(String fromPath, String toPath) {
		boolean result = false;
		try {
			HashMap<String, Object> fromData = getMethod(fromPath);
			HashMap<String, Object> toData = getMethod(toPath);			
			// The lengths were already stored in the maps, so aborting the bodies here does not
			// lose them.
			release(fromData);
			release(toData);
			
			Log.i("WebDavUtility","checkFileSize : " + toData.get("fileLength") 
					+ " response : "+ fromData.get("fileLength"));
			
			long sizeFrom = Long.parseLong(fromData.get("fileLength").toString());			
			long sizeTo = Long.parseLong(toData.get("fileLength").toString());
					
			if (sizeFrom == sizeTo)
				result = true;			
			else
				result = false;
		} catch (Exception e) {
			result = false;
		}
		return result;

	}

	/**
	 * Same check as checkFileSize, but the source length comes from the local file. A missing
	 * local file is only logged; File.length then returns 0, which matches a remote length of 0.
	 */
	public static boolean checkFileSizeLocal(String local, String toPath) {
		boolean result = false;
		try {
			File fromData = new File(local);
			HashMap<String, Object> toData = getMethod(toPath); 
			release(toData);
			if (!fromData.exists()) 
				Log.i("WebDavUtility","checkFileSize fromData null : " + local);
			
			Log.i("WebDavUtility","checkFileSize : " + toData.get("fileLength") 
					+ " local : "+ fromData.length());
			
			long sizeFrom = fromData.length();			
			long sizeTo = Long.parseLong(toData.get("fileLength").toString());
					
			if (sizeFrom == sizeTo)
				result = true;			
			else
				result = false;
		} catch (Exception e) {
			result = false;
		}
		return result;

	}
	
	/**
	 * PUTs the local file to desUrl with progress reporting, then checks the remote length against
	 * the local one. It returns false when cancelClicked is set, and any exception during the
	 * upload or the check also gives false.
	 */
	public static boolean uploadMethod(String desUrl, String localUrl, final ProgressDialog progDialog) {
		
		if (httpClient == null)
			setHttpClientForUploadOnly();		
			
    	    final String baselocalUrl = localUrl;
	        Log.i("WeDavUtility", "uploadMethod =" + desUrl + " : " + localUrl);
	        boolean result = false;
	        if(FileUtility.cancelClicked) {
	        	result = false;
	        } else {
	            String s = BaseUtility.encodePath(
	            	(localUrl));
	            PutMethod putMethod = new PutMethod(
	            	BaseUtility.encodePath(
	            		desUrl));
	        	
	            try 
	            {
	            	// The local path is encoded and then decoded again before use, while the later
	            	// size check uses the original localUrl.
	            	File localFile = new File(BaseUtility.decodeString(s));
		            long bytesToSend = localFile.length();
		            FileRequestEntity entity = new FileRequestEntity(localFile, FileUtility.getLocalFileType(localFile));
		            // The wrapping entity counts bytes as HttpClient writes the file. Each array
		            // write reports the running total to the UploadProgressListener, which is
		            // built with bytesToSend and notifies this observer.
		            UploadRequestEntity uploadRequestEntity = new UploadRequestEntity(entity, new UploadProgressListener(new Observer() {

						// Holds the last value applied, so the log line shows the previous value
						// before it is replaced.
						int progress = 0;
						@Override
						public void update(Observable observable, Object data) {
							Log.i("WeDavUtility", "data=" + data.toString());
							Log.i("WeDavUtility", "progress=" + this.progress);
		
							// The notified value is parsed as a float and truncated toward zero,
							// so "42.7" sets the dialog to 42.
							this.progress = (int)Float.parseFloat(data.toString());
							progDialog.setProgress(this.progress);
		
						}} , bytesToSend));
			        
		            putMethod.setRequestEntity(uploadRequestEntity);
	
					// Blocks until the whole body is sent and the response has arrived.
					httpClient.executeMethod(putMethod);
					
					// print the status and response
					Log.i("WeDavUtility", putMethod.getStatusCode() + " " + putMethod.getStatusText());
					Log.i("WeDavUtility", "ResponseBody as String:\n" + putMethod.getResponseBodyAsString());
					
					result = putMethod.succeeded();
					
					if (result == true) {
						result = checkFileSizeLocal(baselocalUrl, desUrl);
					}
	            }
                catch (Exception e) {
                	result = false;
                }
	        }
	        return result;
	}
	
	/**
	 * Sends MKCOL for folderUrl and returns succeeded(); an I/O failure gives false.
	 */
	public static boolean webDavFolderCreator(String folderUrl) {
		if(httpClient==null)
    		setHttpClient();
		
		Log.i("WebDavUtility", "create webdav folder");
		MkColMethod mkColMethod = new MkColMethod(
			BaseUtility.encodePath(
				folderUrl));
		 
		boolean succeeded = false;
		try {
			httpClient.executeMethod(mkColMethod);
			// print the response
			System.out.println("ResponseBody as String:\n" + mkColMethod.getResponseBodyAsString());
			succeeded = mkColMethod.succeeded();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return succeeded;
	}

	/**
	 * Sends HEAD and counts only status 200 as existing. Any other code, such as 204, 404 or a
	 * redirect, and any exception give false.
	 */
	public static boolean isWebDavFileExisted(String url) {
		boolean result = false;
		
		if (httpClient == null)
			setHttpClient();
		int code = 0;
		try {
			Log.i("WebDavUtility:", "Check is file existed "+ url);
			HeadMethod head = new HeadMethod(
				BaseUtility.encodePath(
					url));
			code = httpClient.executeMethod(head);
			
			if (code == 200) 
				result = true;
			else
				result = false;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}	

	/**
	 * Also false when findMethod returns null, because the null dereference is caught. A failed
	 * lookup therefore reads as "not a directory". A folder answers for itself with an href that
	 * ends in "/", a file with its own href.
	 */
	public static boolean isWebDavDirectory(String url) {
		boolean result = true;
		MultiStatusResponse[] responses = null;

		Log.i("WebDavUtility:", "Check is file a directory " + url);
		try {
			responses = findMethod(url, false);

			Log.i("Responses:", responses.toString());
			// An empty response array also gives false.
			if (responses.length > 0 && responses[0].getHref().endsWith("/")) {
				result = true;
			} else {
				// files
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Probes the server with a separate client that has a 1000 ms connection timeout, leaving the
	 * shared httpClient untouched. Any 2xx status counts as reachable, so 207 gives true, while
	 * 401 or a connection failure gives false.
	 */
	public static boolean canReachServer() {
		boolean result = false;
		
		Log.i(TAG, "canReachServer with Host: " + HOST);
		HostConfiguration hostConfig = new HostConfiguration();
		hostConfig.setHost(HOST, Integer.parseInt(PORT));
		HttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
		HttpConnectionManagerParams params = new HttpConnectionManagerParams();
		params.setMaxConnectionsPerHost(hostConfig, 20);
		params.setConnectionTimeout(1000);
		connectionManager.setParams(params);
		HttpClient httpClient = new HttpClient(connectionManager);

		UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
				USERNAME, PASSWORD);
		httpClient.getState().setCredentials(
				new AuthScope(HOST, Integer.parseInt(PORT)), creds);

		httpClient.setHostConfiguration(hostConfig);
		
		try {
			// getBaseURL also refreshes the static BaseURL as a side effect.
			PropFindMethod pFind = new PropFindMethod(getBaseURL());
			httpClient.executeMethod(pFind);
			
			int respose = pFind.getStatusCode();
			if (respose < 300 && respose >= 200)
				result = true;
			else
				result = false;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

}
