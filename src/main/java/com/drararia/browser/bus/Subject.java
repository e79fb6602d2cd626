package com.drararia.browser.bus;

/**
 * 事件
 *
 */
public interface Subject {
}
