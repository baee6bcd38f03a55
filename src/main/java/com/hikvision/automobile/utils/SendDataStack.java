/*
 * Keeps a bounded last-in-first-out buffer of SendDataModel items behind one lock. push ignores
 * null items and items whose message ID matches the current top, and when the stack is full it
 * drops the oldest, bottom entry to make room. Callers should check hasData before pop, because
 * pop on an empty java.util.Stack throws EmptyStackException.
 */
package com.hikvision.automobile.utils;

import com.hikvision.automobile.model.SendDataModel;

import java.util.Stack;

/**
 * 发送数据栈
 */
public class SendDataStack {

    private static final int DEFAULT_CAPACITY = 10;
    private Stack<SendDataModel> stack;
    private int maxSize;
    private final Object lock = new Object();

    SendDataStack() {
        stack = new Stack<>();
        maxSize = DEFAULT_CAPACITY;
    }

    SendDataStack(int size) {
        stack = new Stack<>();
        maxSize = size;
    }

    /**
     * 入栈
     *
     * @param data {@link SendDataModel}
     */
    public void push(SendDataModel data) {
        synchronized (lock) {
            if (data != null && !isDuplicate(data)) {
                // A maxSize of 0 or less means unbounded. With capacity 10 and 10 stored entries,
                // pushing an 11th removes index 0, the oldest entry, first.
                if (maxSize > 0 && stack.size() >= maxSize) {
                    stack.remove(0);
                }
                stack.push(data);
            }
        }
    }

    /**
     * 判断是否与栈顶数据重复，与栈顶数据重复的数据忽略，不入栈，ID相同判定为重复
     *
     * @param newData {@link SendDataModel}
     * @return true 重复
     */
    public boolean isDuplicate(SendDataModel newData) {
        synchronized (lock) {
            boolean result = false;
            // Only the top entry is compared, so an ID equal to a deeper entry is still pushed.
            if (!stack.empty() && stack.peek().getMsgId() == newData.getMsgId()) {
                result = true;
            }
            return result;
        }
    }

    /**
     * 出栈操作
     *
     * @return {@link SendDataModel}
     */
    public SendDataModel pop() {
        synchronized (lock) {
            return stack.pop();
        }
    }

    /**
     * 栈是否有数据
     *
     * @return boolean
     */
    public boolean hasData() {
        synchronized (lock) {
            if (stack.size() == 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /** 清空栈 */
    public void clear() {
        synchronized (lock) {
            stack.clear();
        }
    }

    /**
     * 获取栈大小
     *
     * @return int
     */
    public int size() {
        synchronized (lock) {
            return stack.size();
        }
    }

}
