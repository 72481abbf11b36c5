/*
 * Immutable JSON body for a webhook message, with each public field mapped to its wire key by a
 * Jackson annotation. The constructor is private, so the static factories are the only way to
 * build one. Each factory leaves the fields it does not take as null, and the unconfigured
 * ObjectMapper in SlackClient writes those as JSON null.
 */
package org.gardelin.slack;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MessagePayload implements Serializable {
    private static final long serialVersionUID = -2323605358361450253L;

    @JsonProperty("username")
    public final String username;

    @JsonProperty("icon_url")
    public final String iconUrl;

    @JsonProperty("icon_emoji")
    public final String iconEmoji;

    @JsonProperty("channel")
    public final String channel;

    @JsonProperty("text")
    public final String text;

    /**
     * Takes every field by position, and the factories pass null for whatever they omit.
     */
    private MessagePayload(
            String username,
            String iconUrl,
            String iconEmoji,
            String channel,
            String text) {

        this.username = username;
        this.iconUrl = iconUrl;
        this.iconEmoji = iconEmoji;
        this.channel = channel;
        this.text = text;
    }

    public static MessagePayload newInstance(String text) {
        return new MessagePayload(null, null, null, null, text);
    }

    public static MessagePayload newInstance(String channel, String text) {
        return new MessagePayload(null, null, null, channel, text);
    }

    /**
     * Sets the icon URL and leaves iconEmoji null, so at most one icon field is ever filled.
     */
    public static MessagePayload newInstanceWithIconUrl(String username, String iconUrl, String channel, String text) {
        return new MessagePayload(username, iconUrl, null, channel, text);
    }

    public static MessagePayload newInstanceWithIconEmoji(String username, String iconEmoji, String channel, String text) {
        return new MessagePayload(username, null, iconEmoji, channel, text);
    }
}
