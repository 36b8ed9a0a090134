/*
 * Serializable wrapper for banner entries; serializing it also needs each BannerInfo to be
 * serializable.
 */
package com.zensalia.rubik.model.domain;

import java.io.Serializable;
import java.util.List;

public class BannerInfoList implements Serializable {

    public List<BannerInfo> banner_list;
}
