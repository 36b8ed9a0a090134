/*
 * Serializable list of task configs, each with status, watch time, online time and id.
 */
package com.zensalia.rubik.model.domain;

import java.io.Serializable;
import java.util.List;

public class TaskConfigList implements Serializable {

    public List<TaskConfig> task_configs;

    /**
     * Non-static inner class, so serializing one also serializes its enclosing TaskConfigList.
     */
    public class TaskConfig implements Serializable {
        public String task_status;
        public int watch_time;
        public int online_time;
        public String task_id;

    }
}
