/*
 * Carries a message, a code and a list of entries, each with a name, an id, an error rate and a
 * last error time. Entries are Comparable, so a list of them can be sorted. Each comparison reads
 * the "order" preference again through SpUtils, so a sort after that preference changes uses the
 * new key.
 */
package com.galvanor.wrongnote.bean;

import android.content.Context;

import com.galvanor.wrongnote.util.SpUtils;

import java.util.List;

public class WrongListBean {
	private String msg;

	private int code;

	private List<ListEntity> list;

	private Context mContext;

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
	 * Non-static inner class: every entry belongs to an enclosing WrongListBean, and compareTo
	 * reads that instance's mContext.
	 */
	public class ListEntity implements Comparable<ListEntity>{
		private String name;

		private double errorRate;

		private int id;

		private int lastErrorTime;

		public void setName(String name) {
			this.name = name;
		}

		public void setErrorRate(double errorRate) {
			this.errorRate = errorRate;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setLastErrorTime(int lastErrorTime) {
			this.lastErrorTime = lastErrorTime;
		}

		public String getName() {
			return this.name;
		}

		public double getErrorRate() {
			return this.errorRate;
		}

		public int getId() {
			return this.id;
		}

		public int getLastErrorTime() {
			return this.lastErrorTime;
		}

		
		@Override
		public int compareTo(ListEntity sBean) {
			int flag = 1;
			// The "order" preference picks the key: 1 (the default) sorts by lastErrorTime ascending,
			// any other value by error rate, higher first.
			int order = SpUtils.getInt(mContext, "order", 1);
			if (order==1) {
				flag = Integer.compare(getLastErrorTime(), sBean.getLastErrorTime());
			}else{
				// The arguments are reversed to sort in descending order: with this rate at 0.8
				// and the other at 0.5, Double.compare(0.5, 0.8) returns -1, so 0.8 is placed
				// first.
				flag = Double.compare(sBean.getErrorRate(), getErrorRate());
			}
			
			return flag;
			
		}
		
	}

}
