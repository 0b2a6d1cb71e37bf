/*
 * Holds process-wide state: one LifeDatabase created when the application starts, and a region ID
 * string. Activities reach both through getApplication(), as SetPreference does for the database.
 */
package com.EvtaNex;

import android.app.Application;

public class MyApplication extends Application{
            private LifeDatabase checklistdb;
            /**
             * This stays null until setregionID is called; nothing here gives it a default.
             */
            private String regionID;


            @Override
            public void onCreate(){
                        super.onCreate();
                        // Created once per process here, so every activity shares the same helper.
                        this.checklistdb = new LifeDatabase(this);

            }

            @Override
            public void onTerminate(){
                        super.onTerminate();
            }
            
            public void setChecklistdb(LifeDatabase checklistdb) {
                this.checklistdb = checklistdb;
              }

            public LifeDatabase getChecklistdb() {
                return checklistdb;
              }
            public String getregionID() {
        	    return regionID;	    
    	    	}
            public void setregionID(String regionID) {
		        this.regionID = regionID;
	        }
}
