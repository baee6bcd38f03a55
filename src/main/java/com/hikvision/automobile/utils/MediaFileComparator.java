/*
 * Orders media files newest first by getTime, and breaks ties on the file name.
 */
package com.hikvision.automobile.utils;

import com.hikvision.automobile.model.MediaFileModel;

import java.util.Comparator;

public class MediaFileComparator implements Comparator {
	@Override
	public int compare(Object f, Object s) {
		return compareMediaFiles((MediaFileModel)f, (MediaFileModel)s);
	}

	public int compareMediaFiles(MediaFileModel first, MediaFileModel second) {
		if (first.getTime() > second.getTime()) {
			return -1;
		} else if (first.getTime() < second.getTime()) {
			return 1;
		} else if (StringUtils.isEmpty(first.getPath())) {
			return StringUtils.isEmpty(second.getPath()) ? 0 : 1;
		} else if (StringUtils.isEmpty(second.getPath())) {
			return -1;
		} else {
			// When both paths are set, the four characters just before the last dot are compared
			// in reverse order, so "VID_0012.mp4" sorts before "VID_0003.mp4". A path needs at
			// least four characters before its last dot, or substring throws.
			String f = first.getPath().substring(first.getPath().lastIndexOf(".") - 4, first.getPath().lastIndexOf("."));
			String s = second.getPath().substring(second.getPath().lastIndexOf(".") - 4, second.getPath().lastIndexOf("."));
			return s.compareTo(f);
		}
	}
}
