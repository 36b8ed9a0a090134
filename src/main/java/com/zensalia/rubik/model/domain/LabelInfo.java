/*
 * One category label with name, image, id and tag; isSelect starts false.
 */
package com.zensalia.rubik.model.domain;

public class LabelInfo {

    public String label_name;
    public String label_img;
    public String label_id;
    public String article_tag;
    public boolean isSelect = false;
}
