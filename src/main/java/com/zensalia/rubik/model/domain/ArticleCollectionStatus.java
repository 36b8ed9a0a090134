/*
 * Carries an article's collection status as a string rather than a boolean.
 */
package com.zensalia.rubik.model.domain;

public class ArticleCollectionStatus {

    public String is_collection;
}
