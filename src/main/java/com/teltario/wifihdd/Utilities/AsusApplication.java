/*
 * Application-wide holder for an int status and an IP string. Each getter and setter is
 * synchronized on the application object, so threads see each other's latest writes.
 */
package com.teltario.wifihdd.Utilities;

import android.app.Application;

public class AsusApplication extends Application {

	 int Appstatus = 0;
	 String ipStoring = "";
	 
	    public synchronized int getValue() {
	        return Appstatus;
	    }

	    public synchronized void setValue(int Value) {
	    	Appstatus = Value;
	    }
	    
	    public synchronized String getIPValue() {
	        return ipStoring;
	    }

	    public synchronized void setIPValue(String Value) {
	    	ipStoring = Value;
	    }
}
