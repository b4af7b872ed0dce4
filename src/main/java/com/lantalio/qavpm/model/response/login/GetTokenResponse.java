/*
 * Response model whose BaseResponse payload is a serializable GetTokenData holding one token
 * string.
 */
package com.lantalio.qavpm.model.response.login;

import com.lantalio.qavpm.model.response.BaseResponse;

import java.io.Serializable;

public class GetTokenResponse extends BaseResponse<GetTokenResponse.GetTokenData> {

  public static class GetTokenData implements Serializable {
    private static final long serialVersionUID = -7229617073746328021L;
    public String token;
  }

}
