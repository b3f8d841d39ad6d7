package com.evdatra.hydra.buyer.event;

/**
 * 确认支付成功之后发送的消息事件
 */
public class PaySuccessEvent {
}
