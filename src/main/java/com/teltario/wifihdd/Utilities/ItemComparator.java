/*
 * Orders entries that are maps of text fields, for sorting file or device lists. The sort type
 * picks which key is compared, and the sort order picks the direction. Every key except size is
 * compared as text, ignoring case, so numbers stored as text order by character rather than by
 * value. Descending order swaps the two operands instead of negating the result. A missing key
 * compares as empty text, which sorts ahead of any non-empty value in ascending order.
 */
package com.teltario.wifihdd.Utilities;

import static com.teltario.wifihdd.Utilities.WebDavUtility.parPosition;

import java.util.Comparator;
import java.util.HashMap;

public class ItemComparator implements Comparator<HashMap<String, String>> {
	
	/**
	 * Matched against the FileUtility sort constants; a value matching none of them leaves every
	 * pair equal.
	 */
	private int sortType;
	/**
	 * Any value other than FileUtility.kSortASC is treated as descending.
	 */
	private int sortOrder;

	public ItemComparator(int sortType, int sortOrder) {
		this.sortType = sortType;
		this.sortOrder = sortOrder;
	}
	@Override
	public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
		int result = 0;
		// Each branch reads the same key from both maps and swaps which value comes first to
		// reverse the order; ties keep result at 0.
		if (sortType == FileUtility.kNameSort) {
			if (sortOrder == FileUtility.kSortASC){
				String value1 = "";
				String value2 = "";
				value1 = o1.get(FileUtility.kFileName);
		        if (value1 == null) value1 = "";
		        value2 = o2.get(FileUtility.kFileName);
		        if (value2 == null) value2 = "";
				result = value1.compareToIgnoreCase(value2);
			}
			else {			
				String value1 = "";
				String value2 = "";
				value1 = o1.get(FileUtility.kFileName);
		        if (value1 == null) value1 = "";
		        value2 = o2.get(FileUtility.kFileName);
		        if (value2 == null) value2 = "";
				result = value2.compareToIgnoreCase(value1);
			}
		} else if (sortType == FileUtility.kDateSort) {
			if (sortOrder == FileUtility.kSortASC){
				String d1 = "";
				String d2 = "";
				d1 = o1.get(FileUtility.kFileDate);
		        if (d1 == null) d1 = "";
		        d2 = o2.get(FileUtility.kFileDate);
		        if (d2 == null) d2 = "";
		        result = d1.compareToIgnoreCase(d2);
			}
			else{
				String d1 = "";
				String d2 = "";
				d1 = o1.get(FileUtility.kFileDate);
		        if (d1 == null) d1 = "";
		        d2 = o2.get(FileUtility.kFileDate);
		        if (d2 == null) d2 = "";
		        result = d2.compareToIgnoreCase(d1);
			}
		} else if (sortType == FileUtility.kSizeSort) {
			if (sortOrder == FileUtility.kSortASC){
				Long s1 = 0L;
				Long s2 = 0L;
				// The size text is parsed as a number. A missing or non-numeric size counts as 0.
				s1 = size(o1);
				if (s1 == null) s1 = (long) 0;
				s2 = size(o2);
				if (s2 == null) s2 = (long) 0;
				result = s1.compareTo(s2);
			}
			else{
				// Swapping s2 and s1 reverses the numeric order, so larger sizes come first.
				Long s1 = 0L;
				Long s2 = 0L;
				s1 = size(o1);
				if (s1 == null) s1 = (long) 0;
				s2 = size(o2);
				if (s2 == null) s2 = (long) 0;
				result = s2.compareTo(s1);
			}
		} else if (sortType == FileUtility.kAblumSort){
			if (sortOrder == FileUtility.kSortASC){
				String value1 = "";
				String value2 = "";
				value1 = o1.get(FileUtility.kFileAlbum);
		        if (value1 == null) value1 = "";
		        value2 = o2.get(FileUtility.kFileAlbum);
		        if (value2 == null) value2 = "";
				result = value1.compareToIgnoreCase(value2);
			}
			else {			
				String value1 = "";
				String value2 = "";
				value1 = o1.get(FileUtility.kFileAlbum);
		        if (value1 == null) value1 = "";
		        value2 = o2.get(FileUtility.kFileAlbum);
		        if (value2 == null) value2 = "";
				result = value2.compareToIgnoreCase(value1);
			}
		} else if (sortType == FileUtility.kArtistSort){
			if (sortOrder == FileUtility.kSortASC){
				String value1 = "";
				String value2 = "";
				value1 = o1.get(FileUtility.kFileArtist);
		        if (value1 == null) value1 = "";
		        value2 = o2.get(FileUtility.kFileArtist);
		        if (value2 == null) value2 = "";
				result = value1.compareToIgnoreCase(value2);
			}
			else {			
				String value1 = "";
				String value2 = "";
				value1 = o1.get(FileUtility.kFileArtist);
		        if (value1 == null) value1 = "";
		        value2 = o2.get(FileUtility.kFileArtist);
		        if (value2 == null) value2 = "";
				result = value2.compareToIgnoreCase(value1);
			}
		}else if (sortType == FileUtility.kGenresSort){
			if (sortOrder == FileUtility.kSortASC){
				String value1 = "";
				String value2 = "";
				value1 = o1.get(FileUtility.kFileGenre);
		        if (value1 == null) value1 = "";
		        value2 = o2.get(FileUtility.kFileGenre);
		        if (value2 == null) value2 = "";
				result = value1.compareToIgnoreCase(value2);
			}
			else {			
				String value1 = "";
				String value2 = "";
				value1 = o1.get(FileUtility.kFileGenre);
		        if (value1 == null) value1 = "";
		        value2 = o2.get(FileUtility.kFileGenre);
		        if (value2 == null) value2 = "";
				result = value2.compareToIgnoreCase(value1);
			}
		}else if (sortType == FileUtility.kPositionSort){
			if (sortOrder == FileUtility.kSortASC){
				String value1 = "";
				String value2 = "";
				value1 = o1.get(parPosition);
		        if (value1 == null) value1 = "";
		        value2 = o2.get(parPosition);
		        if (value2 == null) value2 = "";
				result = value1.compareToIgnoreCase(value2);
			}
			else {			
				String value1 = "";
				String value2 = "";
				value1 = o1.get(parPosition);
		        if (value1 == null) value1 = "";
		        value2 = o2.get(parPosition);
		        if (value2 == null) value2 = "";
				result = value2.compareToIgnoreCase(value1);
			}
		}else if (sortType == FileUtility.kWifiSignaliSort){
			if (sortOrder == FileUtility.kSortASC){
				String value1 = "";
				String value2 = "";
				value1 = o1.get(DeviceUtility.kWifiSignalStrengt);
		        if (value1 == null) value1 = "";
		        value2 = o2.get(DeviceUtility.kWifiSignalStrengt);
		        if (value2 == null) value2 = "";
				result = value1.compareToIgnoreCase(value2);
			}
			else {			
				String value1 = "";
				String value2 = "";
				value1 = o1.get(DeviceUtility.kWifiSignalStrengt);
		        if (value1 == null) value1 = "";
		        value2 = o2.get(DeviceUtility.kWifiSignalStrengt);
		        if (value2 == null) value2 = "";
				result = value2.compareToIgnoreCase(value1);
			}
		}
		// Stays 0 when sortType matches no branch, so a stable sort keeps the input order.
		return result;
	}

	/**
	 * Long.parseLong throws NumberFormatException on null as well as on non-numeric text, so an
	 * absent size also comes back as 0.
	 */
	private static long size(HashMap<String, String> item) {
		try {
			return Long.parseLong(item.get(FileUtility.kFileSize));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

}
