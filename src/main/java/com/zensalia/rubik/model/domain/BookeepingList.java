/*
 * Serializable wrapper holding the list of account entries under datalist.
 */
package com.zensalia.rubik.model.domain;

import java.io.Serializable;
import java.util.List;

public class BookeepingList implements Serializable {
    public List<BookeepingInfo> datalist;
}
