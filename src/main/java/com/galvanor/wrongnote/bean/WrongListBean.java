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
	 * Inner (non-static) class, so each entry belongs to an enclosing WrongListBean and reads that
	 * bean's mContext when sorting.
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
			// The "order" preference picks the key: 1 sorts by lastErrorTime ascending, any other
			// value (default 0) by error rate, higher first.
			int flags = SpUtils.getInt(mContext, "order", 0);
			if (flags==1) {
				int mins = getLastErrorTime() - sBean.getLastErrorTime();
				// A difference of 0 yields -1, the same as an earlier time.
				flag = mins <=0 ? -1 : 1;
			}else{
				// Scaled by 100 and truncated, so 0.305 against 0.301 gives num 0, which yields -1
				// just as a higher rate does.
				int num = (int) ((getErrorRate()*100)-(sBean.getErrorRate()*100));//比较错误因此高低不用转换成Integer来比较大小
				flag = -num <= 0 ? -1 : 1;
			}
			
			return flag;
			
		}
		
	}

}
