package com.galrero.uimanager.data;

/**
 * App信息
 */
public class PbAppInfo {
	/**
	 * Fields are package-private, so only classes in this package can fill them; appName and
	 * appVersion have no getters here.
	 */
	String appName;
	String companyName;
	String copyRight;
	String helpViewUrl;
	String appPreferenceName;
	String appVersion;
	int icon;
	/* app加载项数组 */
	String[] appLoadArr = new String[]{};

	public void setAppLoadArr(String[] appLoadArr) {
        this.appLoadArr = appLoadArr;
    }
	
	public String[] getAppLoadArr(){
		return appLoadArr;
	}
	
	public String getAppCompanyName(){
		return companyName;
	}
	public String getAppCopyRight(){
		return copyRight;
	}
	
	public String getHelpViewUrl(){
		return helpViewUrl;
	}
	public String getAppPreferenceName(){
		return appPreferenceName;
	}
	
	public int getIcon(){
		return icon;
	}
	
	public void setIcon(int value){
		icon = value;
	}
	
}
