package com.zensalia.rubik.net.download;

import b.a.y;

import d.af;

import f.c.f_2;
import f.c.w;
import f.c.x;

public interface DownloadService {
    /**
     * fileUrl is the path given to downloadFile, passed on unchanged.
     */
    @f_2
    @w
    y<af> fetch(@x String fileUrl);
}
