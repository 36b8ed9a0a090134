/*
 * Mutable pair of strings, a key and a value, with public fields.
 */
package com.qihoo.stats.model;

public class ReportInfo {
    public String key;
    public String value;

}
