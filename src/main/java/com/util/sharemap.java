/*
 * Holds a uid and a uuid behind getters; nothing in this class assigns them.
 */
package com.util;

public class sharemap {

	private String uid;
	private String uuid;

	public String getUid(){
		return this.uid;
	}

	public String getUuid(){
		return this.uuid;
	}

}
