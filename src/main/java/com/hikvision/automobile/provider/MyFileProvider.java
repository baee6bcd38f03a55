package com.hikvision.automobile.provider;

import android.support.v4.content.FileProvider;

/**
 * The app's FileProvider (authority com.hikvision.automobileblack.fileprovider, paths in
 * res/xml/file_paths). Callers share files through the inherited static getUriForFile.
 */
public class MyFileProvider extends FileProvider {
}
