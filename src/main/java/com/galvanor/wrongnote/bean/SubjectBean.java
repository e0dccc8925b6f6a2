/*
 * A plain data holder for a message, a numeric code and a list of entries; each setter stores its
 * argument and each getter returns it unchanged, with no checks, so a list that was never set or
 * was set to null comes back as null.
 */
package com.galvanor.wrongnote.bean;

import java.util.List;

public class SubjectBean {
	private String msg;

	private int code;

	private List<ListEntity> list;

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setList(List<ListEntity> list) {
		this.list = list;
	}

	public String getMsg() {
		return this.msg;
	}

	public int getCode() {
		return this.code;
	}

	public List<ListEntity> getList() {
		return this.list;
	}

	/**
	 * Static nested class, so entries can be created without an outer SubjectBean; createTime and
	 * updateTime are plain ints with no unit fixed by this code.
	 */
	public static class ListEntity {
		private int createTime;

		private String name;

		private int updateTime;

		private int id;

		private int status;

		public void setCreateTime(int createTime) {
			this.createTime = createTime;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setUpdateTime(int updateTime) {
			this.updateTime = updateTime;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getCreateTime() {
			return this.createTime;
		}

		public String getName() {
			return this.name;
		}

		public int getUpdateTime() {
			return this.updateTime;
		}

		public int getId() {
			return this.id;
		}

		public int getStatus() {
			return this.status;
		}
	}

}
