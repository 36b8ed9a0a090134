/*
 * Carries one red packet number, held as a string.
 */
package com.zensalia.rubik.model.domain;

public class RedpacketBack {

    public String red_packet_num;
}
