/*
 * Result of a task: gold number, description and alert flag, all strings.
 */
package com.zensalia.rubik.model.domain;

public class TaskBackInfo {

    public String gold_num;
    public String task_desc;
    //1:显示alert不再提醒
    public String alert_flag;
}
