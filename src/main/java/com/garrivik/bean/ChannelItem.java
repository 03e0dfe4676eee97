package com.garrivik.bean;

import java.io.Serializable;

/**
 * One sub-category (channel) of the category screens: its id and name.
 */
public class ChannelItem implements Serializable {

	/**
	 * Fixed so serialized items stay readable after fields change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An Integer, so an item may have no id; null until set.
	 */
	private Integer id;

	private String name;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
