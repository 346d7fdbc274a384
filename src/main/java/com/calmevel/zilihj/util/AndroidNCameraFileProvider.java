package com.calmevel.zilihj.util;

import android.support.v4.content.FileProvider;

/**
 * Description:兼容android 7.0相机
 */
public class AndroidNCameraFileProvider extends FileProvider {

}
