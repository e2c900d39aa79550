package com.garrilix.feed.chat_group.bean

import com.garrilix.common.bean.chat_group.ChatGroupMessageBean

/** The chat list's items, one class per message type (the adapter picks the binder by class). */
class MessageLeftTextBean : ChatGroupMessageBean()

/**
 * Empty subclasses: only the class differs, and that alone picks the binder.
 */
class MessageRightTextBean : ChatGroupMessageBean()

class MessageLeftRedEnvelopeBean : ChatGroupMessageBean()

class MessageLeftADBean : ChatGroupMessageBean()
