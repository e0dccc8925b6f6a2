/*
 * Holds one favourites row as plain fields read and written through setters and getters. Unlike
 * CheckedBean, it keeps a right-answer count and has no favourite flag.
 */
package com.galvanor.wrongnote.bean;

import java.util.List;

/**
 * A row of the favourites list: the question, its counts and whether it is ticked for deletion.
 */
public class DeleteBean {
	private int id;

	private String title;

	private int correctCount;

	private int errorCount;

	/**
	 * Starts false, so a new row is not ticked for deletion until setIsCheck(true).
	 */
	private boolean isCheck;

	/**
	 * Null until setTopicList is called; each KnowledgeEntity carries a knowledge point's id and
	 * name, though only the name has a getter.
	 */
	private List<KnowledgeEntity> topicList;

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCorrectCount(int correctCount) {
		this.correctCount = correctCount;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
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

	public int getCorrectCount() {
		return this.correctCount;
	}

	public int getErrorCount() {
		return this.errorCount;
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
