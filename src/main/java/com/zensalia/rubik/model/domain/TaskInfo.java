package com.zensalia.rubik.model.domain;

/**
 * Status, type and percent are Strings, and finish_percent holds 0 to 100, so parse it before
 * comparing.
 */
public class TaskInfo {

    public String task_icon;
    public String task_id;
    public String task_describe;
    public String task_name;
    //任务类型-1:其他 0:埋点(每日) 1:埋点(次数限制) 2:api(每日) 3:api(次数限制)4:连续任务
    public String task_type;
    //-1  1 2    金币，红包，积分
    public String gold_num;
    public String hunt_flag;
    //单位秒
    public long hunt_times;
    public String color;

    /**
     * 任务完成配置
     */
    public String do_task_config;

    /**
     * 完成百分比 api 每日限制类任务返回值（0～100）
     */
    public String finish_percent;

    /**
     * 任务完成状态 0未完成 1已完成
     */
    public String finish_status;
}
