/*
 * Carries one page as a status code, the page count and the page's items. Each ListEntity is one
 * question with its content, its wrong count, a favourite flag and its knowledge points.
 */
package com.galvanor.wrongnote.bean;

import java.util.List;

/**
 * One page of a knowledge point's wrongly answered questions, as the server sends it.
 */
public class KnowledgeListBean {
	private int code;

	/**
	 * Defaults to 0, and list defaults to null, until the setters run.
	 */
	private int totalPage;

	private List<ListEntity> list;

	public void setCode(int code) {
		this.code = code;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public void setList(List<ListEntity> list) {
		this.list = list;
	}

	public int getCode() {
		return this.code;
	}

	public int getTotalPage() {
		return this.totalPage;
	}

	public List<ListEntity> getList() {
		return this.list;
	}

	public static class ListEntity {
		private int id;

		private String content;

		private int errorCount;

		/**
		 * Defaults to 0 until setIsfavarite is called; the setter and getter keep the field's
		 * spelling.
		 */
		private int isfavarite;

		private List<TopicListEntity> topicList;

		public void setId(int id) {
			this.id = id;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setErrorCount(int errorCount) {
			this.errorCount = errorCount;
		}

		public void setIsfavarite(int isfavarite) {
			this.isfavarite = isfavarite;
		}

		public void setTopicList(List<TopicListEntity> topicList) {
			this.topicList = topicList;
		}

		public int getId() {
			return this.id;
		}

		public String getContent() {
			return this.content;
		}

		public int getErrorCount() {
			return this.errorCount;
		}

		public int getIsfavarite() {
			return this.isfavarite;
		}

		public List<TopicListEntity> getTopicList() {
			return this.topicList;
		}

		/**
		 * Each topic entry gives a knowledge point's id and name; unlike the nested types of
		 * CheckedBean and DeleteBean, both fields have getters here.
		 */
		public static class TopicListEntity {
			private int id;

			private String name;

			public void setId(int id) {
				this.id = id;
			}

			public void setName(String name) {
				this.name = name;
			}

			public int getId() {
				return this.id;
			}

			public String getName() {
				return this.name;
			}
		}
	}
}
