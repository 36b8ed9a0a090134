/*
 * Serializable task settings: search and watch times as ints plus a status string.
 */
package com.zensalia.rubik.model.domain;

import java.io.Serializable;

public class TaskConfigBean implements Serializable {
    public int search_time;
    public int watch_time;
    //1代表完成
    public String task_status;
}
