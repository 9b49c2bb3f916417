/*
 * Generic request envelope pairing a task name string with a payload of any type T; both fields
 * start null until set.
 */
package com.pax.paxsemilinklibrary.model;

public class BaseSemiRequest<T> {
    String task;
    T data;

    public T getData() {
        return data;
    }

    public String getTask() {
        return task;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setTask(String task) {
        this.task = task;
    }

}
