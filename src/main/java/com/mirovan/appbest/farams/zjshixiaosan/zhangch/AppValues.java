/*
 * Holds a static copy of this class's package name and one mutable string value that is read and
 * written through a getter and setter on this Application subclass.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Application;

public class AppValues extends Application{

	public static String packageName=AppValues.class.getPackage().getName();

	private String value; 

    public String getValue() { 
        return value; 
    } 

    public void setValue(String value) { 
        this.value = value; 
    } 

}
