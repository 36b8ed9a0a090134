/*
 * Task hall data: total gold, daily finish status, and groups of tasks, each with a type, a finish
 * flag and a TaskInfo list.
 */
package com.zensalia.rubik.model.domain;

import java.util.List;

public class TaskHallInfoList {
    public String total_gold_num;
    public String daily_finish_status;
    public List<HallTaskList>  task_lists;
    public class HallTaskList{
        public String type;
        public boolean finish_status;
        public List<TaskInfo> detail_list;
    }
}
