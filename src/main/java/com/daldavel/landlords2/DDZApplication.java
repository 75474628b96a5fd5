/*
 * Application subclass that adds nothing beyond the default startup.
 */
package com.daldavel.landlords2;

import android.app.Application;

public class DDZApplication extends Application{
	@Override  
    public void onCreate() {  
        super.onCreate();  
    }  
}
