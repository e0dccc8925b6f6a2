/*
 * Same shape as WrongListBean, except that entries are keyed by kid and kname. Entries compare by
 * a key read from the "order" preference on every comparison, so sorting one list uses whichever
 * value is stored at that moment.
 */
package com.galvanor.wrongnote.bean;

import android.content.Context;

import com.galvanor.wrongnote.util.SpUtils;

import java.util.List;

public class WrongListsBean {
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

	public class ListEntity implements Comparable<ListEntity>{
		private String kname;

		private int kid;

		private double errorRate;

		private int lastErrorTime;

		public void setKname(String kname) {
			this.kname = kname;
		}

		public void setKid(int kid) {
			this.kid = kid;
		}

		public void setErrorRate(double errorRate) {
			this.errorRate = errorRate;
		}

		public void setLastErrorTime(int lastErrorTime) {
			this.lastErrorTime = lastErrorTime;
		}

		public String getKname() {
			return this.kname;
		}

		public int getKid() {
			return this.kid;
		}

		public double getErrorRate() {
			return this.errorRate;
		}

		public int getLastErrorTime() {
			return this.lastErrorTime;
		}

		@Override
		public int compareTo(ListEntity sBean) {
			int flag = 1;
			// When no "order" value is stored, this reads 0 rather than WrongListBean's 1, so
			// entries here sort by error rate by default.
			int order = SpUtils.getInt(mContext, "order", 0);
			if (order==1) {
				// Ascending by lastErrorTime: an entry at 100 sorts before one at 200.
				flag = Integer.compare(getLastErrorTime(), sBean.getLastErrorTime());
			}else{
				// Reversed arguments put the higher error rate first: rates 0.3 and 0.7 compare as
				// Double.compare(0.7, 0.3) = 1, so 0.7 comes first.
				flag = Double.compare(sBean.getErrorRate(), getErrorRate());
			}
			
			
			return flag;
			
		}
	}

}
