/*
 * Identifies the ordering user inside OrderDTO by id and username. Unknown JSON properties are
 * skipped, and being Serializable lets it travel with the order.
 */
package com.mirafen.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 用户对象
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDTO implements Serializable {

	/**
	 * Keep this value fixed so instances serialized into intents or saved state still deserialize
	 * after fields change.
	 */
	private static final long serialVersionUID = 3861457218840917325L;

	/**
	 * 主键ID
	 */
	private Long id;

	/**
	 * 用户名
	 */
	private String username;

	/**
	 * Null when the JSON had no id.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
