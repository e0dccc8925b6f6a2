/*
 * Holds one list row as plain fields read and written through setters and getters. The nested
 * KnowledgeEntity gives each knowledge point attached to the question as an id and a name.
 */
package com.galvanor.wrongnote.bean;

import java.util.List;

/**
 * A row of the wrong-question list: the question, its favourite flag and whether it is ticked.
 */
public class CheckedBean {
	private int id;

	private String title;

	private String name;

	private int errorCount;

	/**
	 * An int flag rather than a boolean; it is 0 until it is set.
	 */
	private int favoriteFlag;

	/**
	 * Starts false, so a newly made row is unticked until setIsCheck(true); the getter is named
	 * isCheck() rather than getIsCheck().
	 */
	private boolean isCheck;

	/**
	 * Stays null until setTopicList is called.
	 */
	private List<KnowledgeEntity> topicList;

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public void setFavoriteFlag(int favoriteFlag) {
		this.favoriteFlag = favoriteFlag;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public void setTopicList(List<KnowledgeEntity> topicList) {
		this.topicList = topicList;
	}

	public int getId() {
		return this.id;
	}

	public String getTitle() {
		return this.title;
	}

	public String getName() {
		return this.name;
	}

	public int getErrorCount() {
		return this.errorCount;
	}

	public int getFavoriteFlag() {
		return this.favoriteFlag;
	}

	public boolean isCheck() {
		return this.isCheck;
	}

	public List<KnowledgeEntity> getTopicList() {
		return this.topicList;
	}

	public static class KnowledgeEntity {
		private int id;

		private String name;

		public void setId(int id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return this.name;
		}
	}
}
