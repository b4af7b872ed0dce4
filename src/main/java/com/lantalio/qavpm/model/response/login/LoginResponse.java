/*
 * Login response with status text and id, message, and data holding token info and token.
 */
package com.lantalio.qavpm.model.response.login;

import com.lantalio.qavpm.model.TokenInfo;

public class LoginResponse {
  
  public String status;
  public int status_id;
  public String msg;
  public LoginData data;
  
  public static class LoginData {
    public TokenInfo token_info;
    public String token;
  }

}
