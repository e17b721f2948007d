/*
 * Holds one position-detail entry as four string fields (tag, name, key, type), each starting as
 * an empty string. PbJSUtils fills them from a JSON config and keeps these defaults for missing or
 * empty values.
 */
package com.galrero.pbmobile.utils;

public class PackagePbPositionDetail {

	private String tag = "";
	private String name = "";
	private String key = "";
	private String type = "";
	
	public PackagePbPositionDetail() {
		
	}
	
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}



	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
