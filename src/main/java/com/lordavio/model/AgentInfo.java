/*
 * Serializable holder for an agent's identifier, email and phone text.
 */
package com.lordavio.model;

import java.io.Serializable;

public class AgentInfo implements Serializable {

	public String AgentEmailID;
	public String AgentID;
	public String AgentPhoneNo;

}
