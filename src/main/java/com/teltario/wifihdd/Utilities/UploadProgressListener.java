/*
 * Turns byte counts reported during an upload into percentage notifications for one registered
 * Observer, until stopListener is called.
 */
package com.teltario.wifihdd.Utilities;

import java.util.Observable;
import java.util.Observer;

public class UploadProgressListener extends Observable implements
        UploadRequestEntity.ProgressListener {

    private long bytesToSend;
    private boolean stopListenerFlag;
    
    public void stopListener(){    	
    	stopListenerFlag = true;
    }

    public UploadProgressListener(Observer progressObserver, long bytesToSend) {
        super();
        // Doubling the total means, for example, that 500 written out of 500 bytes reports 50.0
        // and 1000 written reports 100.0.
        this.bytesToSend = bytesToSend * 2;
        this.addObserver(progressObserver);
        this.stopListenerFlag = false;
    }

    public void transferred(long written) {        
        if(!stopListenerFlag){
        	// Observable sends nothing to observers unless setChanged is called first.
        	setChanged();
            Float notif = ((float) written / bytesToSend) * 100;
            notifyObservers(notif);        	
        }
    }
}
