/*
 * Reply read back when the webhook answers with JSON. Unknown keys are skipped, and a reply
 * without "ok" leaves the primitive ok at its default of false.
 */
package org.gardelin.slack;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class MessageResponse implements Serializable {
	private static final long serialVersionUID = 8410959607272072261L;
	
	@JsonCreator
	public MessageResponse(@JsonProperty("ok") boolean ok, @JsonProperty("error") String error) {
		this.ok = ok;
		this.error = error;
	}
	
	public final boolean ok;
	public final String error;
}
