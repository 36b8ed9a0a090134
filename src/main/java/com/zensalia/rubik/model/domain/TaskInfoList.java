/*
 * Wraps a list of TaskInfo entries under oncetask_lists.
 */
package com.zensalia.rubik.model.domain;

import java.util.List;

public class TaskInfoList {


    public List<TaskInfo> oncetask_lists;
}
