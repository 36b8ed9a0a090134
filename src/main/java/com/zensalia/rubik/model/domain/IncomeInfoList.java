/*
 * Holds a list of income entries, each with task id, task name, creation time and award number as
 * a string.
 */
package com.zensalia.rubik.model.domain;

import java.util.List;

public class IncomeInfoList {

    public List<IncomeInfo> income_detail_lists;

    public class IncomeInfo{
        public String task_id;
        public String task_name;
        public String dt_create;
        public String award_number;
    }
}
