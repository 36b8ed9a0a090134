/*
 * Holds the name of an uploaded picture.
 */
package com.zensalia.rubik.model.domain;

public class UploadPicInfo {

    public String picName;
}
