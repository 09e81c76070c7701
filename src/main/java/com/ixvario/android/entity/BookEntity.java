/*
 * Maps one book row of table tbl_book_info through ORMLite annotations, with BIdNo as the primary
 * key and every other field stored as its own String column. Counts, prices, dates and ranks are
 * all kept as text, so callers parse them when they need numbers. Getters and setters pass values
 * through unchanged, and the setters perform no validation.
 */
package com.ixvario.android.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite builds instances from rows through the implicit no-argument constructor and, with no
 * columnName given, names each column after its field, so renaming a field renames its column and
 * no longer matches tables already on a device.
 */
@DatabaseTable(tableName = "tbl_book_info")
public class BookEntity implements Serializable{
	/**
	 * id = true makes BIdNo the primary key, so queryById, update and deleteById on the book DAO
	 * locate rows by it, and saving a second book with the same BIdNo fails with a SQLException.
	 */
	@DatabaseField(id = true)
	private String	BIdNo;
	@DatabaseField
	private String	BNameCode;				//the book's name
	@DatabaseField
	private String	BStateCode;				//the book's hot/new/free state
	@DatabaseField
	private String	BAuthorNameCode;		//the book's author
	@DatabaseField
	private String	BSimpleDescrCode;		//the book's simple description
	@DatabaseField
	private String	BImageCode;				//the book's image url
	@DatabaseField
	private String	BAnnouncerNameCode;	//the book's audio announcer
	@DatabaseField
	private String	BAuthorSimpleDescrCode;
	@DatabaseField
	private String	BAnnouncerSimpleDescrCode;
	/**
	 * Held as text, so sorting by this column in SQL is lexical and follows time only if every
	 * value uses one fixed-width format.
	 */
	@DatabaseField
	private String	BAddDate;	//the book's add date
	/**
	 * The day, week and month click counts are text, so SQL ordering compares characters: "9"
	 * sorts after "10".
	 */
	@DatabaseField
	private String	BDayClick;
	@DatabaseField
	private String	BWeekClick;
	@DatabaseField
	private String	BMonthClick;
	@DatabaseField
	private String	BHotNo;
	@DatabaseField
	private String	BCriticalNo;
	@DatabaseField
	private String	BVoteNo;
	@DatabaseField
	private String	BAudioTimeScaleNo;
	/**
	 * Price is text; no number format or currency is enforced here, so callers must parse and
	 * handle unparseable values themselves.
	 */
	@DatabaseField
	private String	BPriceNo;
	@DatabaseField
	private String	BDownTimes;
	@DatabaseField
	private String	BBoughtTimes;
	@DatabaseField
	private String	BBooktypeCode;
	@DatabaseField
	private String	BAudioDownNo;
	@DatabaseField
	private String BPTypeNo;

	public String getBIdNo(){
		return BIdNo;
	}

	/**
	 * Changing the id of a loaded book and then calling update targets the row with the new id,
	 * not the old one; use the DAO's updateId to rename a key.
	 */
	public void setBIdNo(String bIdNo){
		BIdNo = bIdNo;
	}

	public String getBNameCode(){
		return BNameCode;
	}

	public void setBNameCode(String bNameCode){
		BNameCode = bNameCode;
	}

	public String getBStateCode(){
		return BStateCode;
	}

	public void setBStateCode(String bStateCode){
		BStateCode = bStateCode;
	}

	public String getBAuthorNameCode(){
		return BAuthorNameCode;
	}

	public void setBAuthorNameCode(String bAuthorNameCode){
		BAuthorNameCode = bAuthorNameCode;
	}

	public String getBSimpleDescrCode(){
		return BSimpleDescrCode;
	}

	public void setBSimpleDescrCode(String bSimpleDescrCode){
		BSimpleDescrCode = bSimpleDescrCode;
	}

	public String getBImageCode(){
		return BImageCode;
	}

	public void setBImageCode(String bImageCode){
		BImageCode = bImageCode;
	}

	public String getBAnnouncerNameCode(){
		return BAnnouncerNameCode;
	}

	public void setBAnnouncerNameCode(String bAnnouncerNameCode){
		BAnnouncerNameCode = bAnnouncerNameCode;
	}

	public String getBAuthorSimpleDescrCode(){
		return BAuthorSimpleDescrCode;
	}

	public void setBAuthorSimpleDescrCode(String bAuthorSimpleDescrCode){
		BAuthorSimpleDescrCode = bAuthorSimpleDescrCode;
	}

	public String getBAnnouncerSimpleDescrCode(){
		return BAnnouncerSimpleDescrCode;
	}

	public void setBAnnouncerSimpleDescrCode(String bAnnouncerSimpleDescrCode){
		BAnnouncerSimpleDescrCode = bAnnouncerSimpleDescrCode;
	}

	public String getBAddDate(){
		return BAddDate;
	}

	public void setBAddDate(String addDate){
		BAddDate = addDate;
	}

	public String getBDayClick(){
		return BDayClick;
	}

	public void setBDayClick(String dayClick){
		BDayClick = dayClick;
	}

	public String getBWeekClick(){
		return BWeekClick;
	}

	public void setBWeekClick(String weekClick){
		BWeekClick = weekClick;
	}

	public String getBMonthClick(){
		return BMonthClick;
	}

	public void setBMonthClick(String monthClick){
		BMonthClick = monthClick;
	}

	public String getBHotNo(){
		return BHotNo;
	}

	public void setBHotNo(String hotNo){
		BHotNo = hotNo;
	}

	public String getBCriticalNo(){
		return BCriticalNo;
	}

	public void setBCriticalNo(String criticalNo){
		BCriticalNo = criticalNo;
	}

	public String getBVoteNo(){
		return BVoteNo;
	}

	public void setBVoteNo(String voteNo){
		BVoteNo = voteNo;
	}

	public String getBAudioTimeScaleNo(){
		return BAudioTimeScaleNo;
	}

	public void setBAudioTimeScaleNo(String audioTimeScaleNo){
		BAudioTimeScaleNo = audioTimeScaleNo;
	}

	public String getBPriceNo(){
		return BPriceNo;
	}

	public void setBPriceNo(String bPriceNo){
		BPriceNo = bPriceNo;
	}

	public String getBDownTimes(){
		return BDownTimes;
	}

	public void setBDownTimes(String downTimes){
		BDownTimes = downTimes;
	}

	public String getBBoughtTimes(){
		return BBoughtTimes;
	}

	public void setBBoughtTimes(String boughtTimes){
		BBoughtTimes = boughtTimes;
	}

	public String getBBooktypeCode(){
		return BBooktypeCode;
	}

	public void setBBooktypeCode(String booktypeCode){
		BBooktypeCode = booktypeCode;
	}

	public String getBAudioDownNo(){
		return BAudioDownNo;
	}

	public void setBAudioDownNo(String audioDownNo){
		BAudioDownNo = audioDownNo;
	}

	/**
	 * Read and written as is, like every other column here; an unset value is null.
	 */
	public String getBPTypeNo(){
		return BPTypeNo;
	}

	public void setBPTypeNo(String typeNo){
		BPTypeNo = typeNo;
	}

}
