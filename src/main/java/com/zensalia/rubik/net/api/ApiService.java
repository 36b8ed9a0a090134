package com.zensalia.rubik.net.api;

import b.a.y;

import com.a.a.e_2;
import com.zensalia.rubik.net.model.response.ServerResponse;

import f.c.l;
import f.c.o;
import f.c.q;
import f.c.s;

public interface ApiService {
    /**
     * ".htm" is appended to path, so "user/info" becomes "user/info.htm".
     */
    @o(a = "{path}.htm")
    y<ServerResponse> postRequest(@s(a = "path", b = true) String path, @f.c.a_2 e_2 body);

    @l
    @o(a = "common/uploadPic.htm")
    y<ServerResponse> uploadPicture(@q d.y.b_2 file);

}
