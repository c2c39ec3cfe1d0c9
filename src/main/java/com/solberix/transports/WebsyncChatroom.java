package com.solberix.transports;

import fm.websync.Client;
import fm.websync.PublishArgs;

/**
 * Singleton websync transport for the chatroom. The channel field holds the slash-prefixed name
 * set after a successful connect.
 */
public class WebsyncChatroom {
	private static WebsyncChatroom instance;
	private Client client;
	String channel;
	ChatMessageRouter router;
	
	/**
	 * Return the shared instance of the class, creating it on first use
	 */
	public static WebsyncChatroom getInstance() {
		if (instance == null) {
			instance = new WebsyncChatroom();
		}
		return instance;
	}
	
	/**
	 * Connect to server and subscribe to the channel once connected
	 * @param channel channel to subscribe to
	 */
	public void connect(String channel) {
		try {
			client = new Client(ChatMessageRouter.url("http://192.168.0.208:8080/textchat.ashx"));
			// Subscribing happens in ChatroomConnectSuccessAction once connected. Any setup error
			// is only printed.
			client.connect(new ChatroomConnectArgs(this, channel));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Disconnect from the server
	 */
	public void disconnect() {
		if (client != null) {
			client.disconnect();
			// Clearing the client makes subscribe and publish do nothing until connect runs again.
			client = null;
		}
	}
	
	/**
	 * Subscribe to a channel
	 * @param channel channel to subscribe to
	 */
	public void subscribe(String channel) {
		if (client != null) {
			try {
				client.subscribe(new ChatroomSubscribeArgs(this, channel));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Publish a message to a channel
	 * @param channel target channel
	 * @param message message to publish
	 */
	public void publish(String channel, String message) {		
		if (client != null) {
			try {
				client.publish(new PublishArgs(channel, message));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
