/*
 * Holds public lists of file maps for audio, documents, images and video, plus search results, and
 * one counter per category. Each counter starts at 1, and callers read and change these fields
 * directly.
 */
package com.teltario.wifihdd.controller;

import java.util.ArrayList;
import java.util.HashMap;

public class AllFileManager{
	
	public ArrayList<HashMap<String, String>> allAudioArray				= new ArrayList<HashMap<String,String>>();
	public ArrayList<HashMap<String, String>> allDocArray				= new ArrayList<HashMap<String,String>>();
	public ArrayList<HashMap<String, String>> allImageArray				= new ArrayList<HashMap<String,String>>();
	public ArrayList<HashMap<String, String>> allVideoArray				= new ArrayList<HashMap<String,String>>();
	public ArrayList<HashMap<String, String>> searchArray				= new ArrayList<HashMap<String,String>>();
	
	public int audioCounter = 1;
	public int videoCounter = 1;
	public int imageCounter = 1;
	public int docCounter	= 1;
	
}
