package com.galvanor.wrongnote.bean;

/**
 * The server's answer to a file upload: code 1 is success, with the stored file's id and url.
 */
public class UpFileBean {
	private String msg;

	private int code;

	private int id;

	private String url;

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMsg() {
		return this.msg;
	}

	public int getCode() {
		return this.code;
	}

	public int getId() {
		return this.id;
	}

	public String getUrl() {
		return this.url;
	}
}
