/*
 * Orders PhotoInfo items ascending by the compareTo order of their getTime values.
 */
package com.cyleto.nshare.utils;

import com.cyleto.nshare.model.PhotoInfo;

import java.util.Comparator;

public class YMComparator implements Comparator<PhotoInfo> {

	@Override
	public int compare(PhotoInfo o1, PhotoInfo o2) {
		return o1.getTime().compareTo(o2.getTime());
	}
}
