/*
 * Decides whether to show update notes by comparing the version number stored under
 * "previousQ9Ver" in the default shared preferences with the integer parsed from the q9versionInt
 * string resource, and builds the note text. isUpgradeNeeded only reads the stored value, while
 * buildUpdateNotes also writes the current version back. So once buildUpdateNotes has run,
 * isUpgradeNeeded returns false until the resource value grows.
 */
package com.dravatia.inputmethod;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 記錄軟體版本號並建立更新資訊.
 */
public final class ReleaseNotes {

	private Q9InputMethod inputMethod;

	/**
	 * 致謝字串
	 */
	private String thanks = "感謝使用星河輸入法";
	
	/**
	 * 目前軟體版本號
	 */
	private int version;

	public ReleaseNotes( Q9InputMethod ime ) {
		this.inputMethod = ime;
	}

	public final boolean isUpgradeNeeded() {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(inputMethod);
	    
		boolean isUpgraded = false;
		// 判斷是否尚未記錄版本號
		if ( !prefs.contains( "previousQ9Ver" ) ) {
			isUpgraded = true;
		}
		// 判斷是否在配置資訊中版本號 < 目前軟體版本號
		else if ( prefs.getInt( "previousQ9Ver", 157 )  < Integer.parseInt( inputMethod.getString(R.string.q9versionInt)  ) ) {
			isUpgraded = true;			
		}		
		return isUpgraded;
	}

	/**
	 * 建立版本資訊字串資源
	 * 
	 * @return updateNotes String
	 */
	public final String buildUpdateNotes() {		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(inputMethod);
		SharedPreferences.Editor editor = prefs.edit();		
		String updateNotes = "";
		
		
		// 起始版本判斷與設定
		if ( !prefs.contains( "previousQ9Ver" ) ) {
			updateNotes += "•星河預設為 \'筆劃\' 輸入方式, 如想切換至 \'字型\', \'注音\', \'拼音\' 輸入方式, 請到 \'星河輸入設定\' 調整\n\n";
			updateNotes += "•如介面出現異常, 請先於 \'星河輸入設定>預設介面樣式\' 調整. 若效果仍不理想, 請到 \'星河輸入設定>外觀微調\' 調整\n\n";
			updateNotes += "•如想調至靠左, 靠右介面, 請於\'星河輸入設定>預設介面樣式\' 選擇平版介面\n\n";
			// 加上一行
			updateNotes += "\n";
		}		
		
		version = Integer.parseInt( inputMethod.getString( R.string.q9versionInt ) ); 
		// Only the block for the current version is added; a value with no case adds nothing
		// before the closing contact lines. For example, a resource value of 158 gives the 1.58
		// block, while 1572 and 1573 also repeat the 1.57 notes.
		switch ( version ) 
		{
			case 157:
				updateNotes += "版本1.57\n";
				updateNotes += "•修正 版本 1.55 於Android2.3 時未能開啟星河輸入法問題\n•修改 部份設定名稱更改\n•修改 介面自動判別方式\n•新增 星河設定>關於 聯絡客服功能\n•新增 星河設定>關於 回復上一版本功能\n\n";				
				break;
				
			case 158:
				updateNotes += "版本1.58\n";
				updateNotes += "•改善 版本 1.57 穩定性\n•新增 星河設定>關於 聯絡客服功能\n•新增 星河設定>關於 回復上一版本功能\n";
				break;
				
			case 159:
				updateNotes += "版本1.59\n";
				updateNotes += "•修正 平版未能連接PlayStore 下載版本 1.58 問題";
				break;
				
			case 160:
				updateNotes += "版本1.60\n";
				updateNotes += "•新增 更改字體顏色   \n•改善 拼音韵母组合\n•修正 SNote 數字鍵沒有回應 \n•修正 Android 4.3 英文建議字 \n•修正 英文輸入自動空格   \n•修正 使用新版字形排位 \n•修正  動態關聯字";
				break;
				
			case 1572:
				updateNotes += "版本1.57.2\n";
				updateNotes += "•修正 版本 1.57 Wifi 自動關閉問題\n•新增 星河設定>關於 聯絡客服功能\n•新增 星河設定>關於 回復上一版本功能\n\n";
				updateNotes += "版本1.57\n";
				updateNotes += "•修正 版本 1.55 於Android2.3 時未能開啟星河輸入法問題\n•修改 部份設定名稱更改\n•修改 介面自動判別方式\n\n";
				break;
				
			case 1573:
				updateNotes += "版本1.57.3\n";
				updateNotes += "•修正 版本 1.57  部分綏置預設主題, 字型輸入法外觀問題\n"; 
				updateNotes += "•修正 版本 1.57 Wifi/Data Tethering 自動關閉問題\n•新增 星河設定>關於 聯絡客服功能\n•新增 星河設定>關於 回復上一版本功能\n\n";
				updateNotes += "版本1.57\n";
				updateNotes += "•修正 版本 1.55 於Android2.3 時未能開啟星河輸入法問題\n•修改 部份設定名稱更改\n•修改 介面自動判別方式\n\n";
				break;
			default:
		}
		
		updateNotes +=	"\n如有任何疑問, 請聯絡星河客戶服務部"; 
		updateNotes += "\n可於 '星河輸入法設定>關於' 直接聯絡";
		
		// 記錄最新版本
		editor.putInt( "previousQ9Ver", Integer.parseInt(inputMethod.getString( R.string.q9versionInt ) ) ); 
		// commit writes synchronously, so the first-run branch and isUpgradeNeeded see the new
		// version straight after this returns.
		editor.commit();
		return updateNotes;
	}

	/**
	 * 取得致謝字串資源
	 * 
	 * @return thanks String
	 */
	public final String getThanks() {
		return thanks;
	}
}
