package com.galtavik.rumor.client;

import com.galtavik.rumor.client.message.Message;

/**
 * The delegate of a RumorClient. Every callback but the one from disconnect() arrives on a MINA
 * I/O thread.
 */
public interface IRumorClientHandler {

	void rumorClientConnected(RumorClient client);

	void rumorClientMessageReceived(RumorClient client, Message message);

	void rumorClientDisconnected(RumorClient client);

	void rumorClientConnectionFailed(RumorClient client);
}
