/*
 * Holds one named game-engine option as a title and value pair that SugarRecord persists as a
 * table row. Every value is kept as text: the int and long constructors and setters turn numbers
 * into decimal strings, so callers must parse getOption_value themselves. The three constants hold
 * option titles.
 */
package com.syverio.database.model;

import com.orm.SugarRecord;

public class ModelGameEngine extends SugarRecord{

	private Long id;
	String option_title;	//	HEARTS, LZHT or WFUS
	String option_value;	
	public static final String HEARTS = "hearts";
	public static final String LAST_ZERO_HEART_TIME = "LZHT";
	public static final String WAITING_FOR_UNLOCK_STATUS = "WFUS";
	
	//	Constructor			입력값으로 생성
	public ModelGameEngine(){
	}
	public ModelGameEngine(String option_title, String option_value){
		this.option_title = option_title;
		this.option_value = option_value;
	}
	/**
	 * Numbers become decimal text, e.g. 5 is stored as "5" and -1 as "-1". Nothing records the
	 * original type, so a reader must know which parse to apply.
	 */
	public ModelGameEngine(String option_title, int option_value){
		this.option_title = option_title;
		this.option_value = Integer.toString(option_value);
	}
	/**
	 * Kept apart from the int overload so values above 2147483647 are written in full instead of
	 * being narrowed.
	 */
	public ModelGameEngine(String option_title, long option_value){
		this.option_title = option_title;
		this.option_value = Long.toString(option_value);
	}

	/////////////////////////////////////////////////////////////////////////////////////
	//setter
	public void setOption_title(String option_title){
		this.option_title = option_title;
	}
	/////////////////////////////////////////////////////////////////////////////////////
	//setter
	public void setOption_value(String option_value){
		this.option_value = option_value;
	}
	/////////////////////////////////////////////////////////////////////////////////////
	//int setter : stored as string
	public void setOption_value(int option_value){
		this.option_value = Integer.toString(option_value);
	}
	/////////////////////////////////////////////////////////////////////////////////////
	//long setter : stored as string
	public void setOption_value(long option_value){
		this.option_value = Long.toString(option_value);
	}
	/////////////////////////////////////////////////////////////////////////////////////
	//getter
	public String getOption_title(){
		return this.option_title;
	}
	/////////////////////////////////////////////////////////////////////////////////////
	//getter
	public String getOption_value(){
		return this.option_value;
	}
	/////////////////////////////////////////////////////////////////////////////////////
	//getter
	@Override
	public Long getId(){
		// SugarRecord sets its own id on save and on load; the field above is filled on load only.
		return super.getId();
	}

}
