/*
 * Saves a list of Weatherforcast objects to a file with Java serialization and reads it back. The
 * file holds an int count followed by that many objects in list order, and parseFromFile reads
 * exactly that many. One shared instance is used, and its synchronized methods keep a save and a
 * load from running at once.
 */
package com.cmcc.nqweather.util;

import com.cmcc.nqweather.model.Weatherforcast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class WeatherforcastManager {
	
	/**
	 * Created on first use in getInstance under the class lock.
	 */
	private static WeatherforcastManager mInstance = null;
	
	public static WeatherforcastManager getInstance(){
		synchronized (WeatherforcastManager.class) {
			if (mInstance == null) {
				mInstance = new WeatherforcastManager();
			}
		}
		return mInstance;
	}
	
	private WeatherforcastManager(){
		
	}
	
	/**
	 * 读取序列化数据,无数据时不为null
	 * 
	 * @return
	 * @throws Exception
	 */
	public synchronized ArrayList<Weatherforcast> parseFromFile(String filePath) throws Exception {
		ArrayList<Weatherforcast> weatherforcasts = new ArrayList<Weatherforcast>();
		File file  = new File(filePath);
		// A missing path or a directory gives an empty list, not null.
		if (!file.exists()  || file.isDirectory()) {			
			return weatherforcasts;
		}
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		// On a read error the trace is printed and the objects read so far are returned.
		try {
			fis = new FileInputStream(filePath);
			ois = new ObjectInputStream(fis);

			int count = ois.readInt();

			for (int i = 0; i < count; i++) {
				Weatherforcast weatherforcast = (Weatherforcast) ois.readObject();
				weatherforcasts.add(weatherforcast);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				fis.close();
				ois.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return weatherforcasts;
	}

	/**
	 * 序列化数据存入文件
	 */
	public synchronized void saveToFile(ArrayList<Weatherforcast> lists, String filePath) {
		
		File file  = new File(filePath);
		// Deleted first because the stream opens in append mode; otherwise the new count and
		// objects would follow the old ones.
		if (file.exists()) {
			file.delete();
		}
		
		// lists must not be null; this runs outside the try, so a null list throws to the caller.
		int count = lists.size();
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {		
			fos = new FileOutputStream(filePath, true);
			oos = new ObjectOutputStream(fos);
			oos.writeInt(count);
			for (int i = 0; i < count; i++) {
				oos.writeObject(lists.get(i));
			}
			fos.flush();
			oos.flush();
			
		} catch (Exception ex) {		
			ex.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (oos != null) {
					oos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
