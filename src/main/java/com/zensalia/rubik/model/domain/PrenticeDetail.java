/*
 * Four counts for prentices and disciples, current and total, all held as strings.
 */
package com.zensalia.rubik.model.domain;

public class PrenticeDetail {

    public String prentice_total_number;
    public String prentice_number;
    public String disciple_number;
    public String disciple_total_number;
}
