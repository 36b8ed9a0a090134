/*
 * Serializable pair of an icon identifier and its hide flag, both strings.
 */
package com.zensalia.rubik.model.domain;

import java.io.Serializable;

public class HideInfo implements Serializable {

    public String hide_icon;
    //1不隐藏，0隐藏
    public String is_hide;
}
