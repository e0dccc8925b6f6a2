package com.galvanor.wrongnote.bean;

/**
 * The server's answer to a change (favour or unfavour): code 0 is success.
 */
public class CommentBean {
	private int code;

	public void setCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}
}
