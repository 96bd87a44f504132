/*
 * Stand-in for the Alibaba IM SDK, written from the app's calls: a kit's conversation service. It
 * also keeps the stand-in's "server" in memory for the whole JVM: every user's p2p conversations,
 * and delivery of a sent message to the other user's conversation and push listeners.
 * Use it on the main thread, as the app does.
 */
package com.alibaba.mobileim.conversation;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.login.YWLoginState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IYWConversationService {

	/** user id -> (the other user's id -> conversation) */
	private static final Map<String, Map<String, YWConversation>> CONVERSATIONS = new HashMap<>();
	/** The services of all kits, to find where a user is logged in. */
	private static final List<IYWConversationService> SERVICES = new ArrayList<>();

	private final YWIMCore core;
	private final List<IYWP2PPushListener> listeners = new ArrayList<>();

	private final YWConversationCreater creater = new YWConversationCreater() {
		@Override
		public YWConversation createTribeConversation(long tribeId) {
			throw new UnsupportedOperationException("no tribes in the IM stand-in");
		}

		@Override
		public YWConversation createConversationIfNotExist(IYWContact contact) {
			return createConversationIfNotExist(contact.getUserId());
		}

		@Override
		public YWConversation createConversationIfNotExist(String userId) {
			return conversation(core.getLoginUserId(), userId);
		}

		@Override
		public YWConversation createConversation(EServiceContact contact) {
			throw new UnsupportedOperationException("no customer service in the IM stand-in");
		}
	};

	/** Made by YWIMCore, one per kit. */
	public IYWConversationService(YWIMCore core) {
		this.core = core;
		SERVICES.add(this);
	}

	/** The logged-in user's conversation with the user whose id is conversationId, or null. */
	public YWConversation getConversationByConversationId(String conversationId) {
		return conversations(core.getLoginUserId()).get(conversationId);
	}

	/** The logged-in user's conversations, the latest message first. */
	public List<YWConversation> getConversationList() {
		List<YWConversation> list = new ArrayList<>(conversations(core.getLoginUserId()).values());
		list.sort((a, b) -> Long.compare(b.getLatestTime(), a.getLatestTime()));
		return list;
	}

	public YWConversationCreater getConversationCreater() {
		return creater;
	}

	/** Told of every message sent to the user this kit is logged in as. */
	public void addP2PPushListener(IYWP2PPushListener listener) {
		listeners.add(listener);
	}

	public void removeP2PPushListener(IYWP2PPushListener listener) {
		listeners.remove(listener);
	}

	private static Map<String, YWConversation> conversations(String userId) {
		Map<String, YWConversation> map = CONVERSATIONS.get(userId);
		if (map == null) {
			map = new LinkedHashMap<>();
			CONVERSATIONS.put(userId, map);
		}
		return map;
	}

	private static YWConversation conversation(String userId, String otherUserId) {
		Map<String, YWConversation> map = conversations(userId);
		YWConversation c = map.get(otherUserId);
		if (c == null) {
			c = new YWConversation(userId, otherUserId);
			map.put(otherUserId, c);
		}
		return c;
	}

	private static boolean loggedIn(IYWConversationService service, String userId) {
		return service.core.getLoginState() == YWLoginState.success && userId.equals(service.core.getLoginUserId());
	}

	/**
	 * Sends message from the owner of conversation "from" to the other user: it is stored in both
	 * users' conversations and pushed to the listeners of every kit the receiver is logged in on.
	 * The sender must be logged in, otherwise it fails with code 2.
	 */
	static void send(YWConversation from, final YWMessage message, final IWxCallback callback) {
		Handler main = new Handler(Looper.getMainLooper());
		boolean online = false;
		for (IYWConversationService s : SERVICES) {
			online |= loggedIn(s, from.userId);
		}
		if (!online) {
			main.post(() -> callback.onError(2, "not logged in"));
			return;
		}
		final String author = from.userId;
		String to = from.getConversationId();
		message.authorUserId = author;
		message.conversationId = to;
		message.time = System.currentTimeMillis();
		from.messages.add(message);

		final YWMessage received = new YWMessage(message.getMessageBody());
		received.authorUserId = author;
		received.conversationId = author;
		received.time = message.time;
		conversation(to, author).messages.add(received);

		main.post(() -> callback.onSuccess(message));
		final IYWContact sender = () -> author;
		for (IYWConversationService s : SERVICES) {
			if (loggedIn(s, to)) {
				for (final IYWP2PPushListener l : new ArrayList<>(s.listeners)) {
					main.post(() -> l.onPushMessage(sender, received));
				}
			}
		}
	}
}
