package com.welnolix.feedback.message;

import com.welnolix.feedback.flag.FlagDispatcher;

//标记改变监听器的空实现
class MessageFlagListenerStub implements FlagDispatcher.FlagChangeListener {
}
