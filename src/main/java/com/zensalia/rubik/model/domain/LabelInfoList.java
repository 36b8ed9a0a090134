/*
 * Wraps the list of category labels under category_label_list.
 */
package com.zensalia.rubik.model.domain;

import java.util.List;

public class LabelInfoList {

    public List<LabelInfo> category_label_list;
}
