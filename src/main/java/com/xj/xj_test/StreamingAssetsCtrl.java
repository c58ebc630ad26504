/*
 * Reads whole files from the APK assets by path relative to the asset root, fetching the
 * AssetManager from Unity's current activity on first use and caching it in a field. ReadFile
 * returns the bytes, or null when opening or reading fails.
 */
package com.xj.xj_test;

import android.content.res.AssetManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamingAssetsCtrl {

	AssetManager assets  = null;
	String Tag = "StreamingAssetsCtrl";
	
	//所有外部传入的路径， 都是相对路径，相对于StreamingAssets的
	//打开并 读取文件， 返回字节数组
	public byte[] ReadFile(String fileUri)
	{
		byte[] fileData = null;
        GetAsset();
        Log.e(Tag, fileUri);
        try {  
        	InputStream in = assets.open(fileUri);
            //获取文件的字节数  
            int length = in.available();  
            //创建byte数组  
            fileData = new byte[length]; 
            //将文件中的数据读到byte数组中  
            new DataInputStream(in).readFully(fileData);
            in.close();
        } catch (IOException e) { 
			e.printStackTrace();
			// Any IOException, including an EOFException from readFully when the stream ends
			// before the array sized from available() is full, yields null.
			fileData = null;
		}
        return fileData;  
	}

	private void GetAsset()
	{
		if(assets == null)
		{
		    assets = UnityPlayer.currentActivity.getAssets();
		}
	}
}
