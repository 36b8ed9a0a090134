/*
 * Generic response wrapper; isSuccess is true only when code equals "0000", and a null code counts
 * as failure.
 */
package com.zensalia.rubik.net.model.response;

import java.io.Serializable;

/**
 * 数据返回标准包
 */
public class BaseResponse<T> implements Serializable {
  public String code;
  public String msg;
  public T data;

  public boolean isSuccess() {
    return "0000".equals(code);
  }
}
