/*
 * An event carrying a task description, a gold amount and an alert flag, all strings, set once by
 * the constructor.
 */
package com.zensalia.rubik.model.event;

public class ADAlertEvent {

    public String task_desc;
    public String gold_num;
    public String alert_flag;

    public ADAlertEvent(String task_desc, String gold_num, String alert_flag) {
        this.task_desc = task_desc;
        this.gold_num = gold_num;
        this.alert_flag = alert_flag;
    }
}
