/*
 * Response whose data field is a raw string; success means ret_code is "0000", and a null ret_code
 * is a failure.
 */
package com.zensalia.rubik.net.model.response;

/**
 * 通用返回API
 */
public class ServerResponse {
  public String ret_code;
  public String ret_msg;
  public String data;

  public boolean isSuccess() {
    return "0000".equals(ret_code);
  }

}
