package com.calmevel.zilihj.util.eventbus;

/**
 * 订阅方式
 */
public enum Mode {
    /**
     * 同一订阅类可有多个实例同时订阅（如每个图片项各一个）
     */
    standard,
    /**
     * 同一订阅类只保留最后注册的一个
     */
    single
}
